/*
 * Keeps only rows that stand for real, confirmed contacts. The _id must be non-empty, must differ
 * from one fixed id and from the user's own call-me link id, and the contfirmed flag must be
 * non-zero. The call-me id is read once, when the filter is built.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class FilterRealContacts extends BaseCursorFilter {

	final int _friendsIdIdx;
	private final int _userTypeIdx;
	private String _callmeId;
	private final int _confirmedIdx;

	public FilterRealContacts(Cursor cur) {
		super(cur);
		_friendsIdIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
		_userTypeIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));
		_confirmedIdx = cur.getColumnIndex(
				BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME));
	
		// A failure here is printed and leaves _callmeId null. Since equals(null) is false, no row
		// is then excluded as the call-me link.
		try {
			CallMeLink callmeLink = Providers.getProfileProvider().getData().getCallMeLink();
			if(callmeLink != null) {
				_callmeId = callmeLink.getId();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		String userid = cur.getString(_friendsIdIdx);
		// Null or empty ids are rejected at once, which also keeps equals from being called on a
		// null id.
		boolean isContact = !StringExtra.isNullOrEmpty(userid);
		
		if(isContact) {
			boolean isTestCall = userid.equals("9bc2858f1194dc1c107");
			boolean isCallMeLink = userid.equals(_callmeId);
			// Any non-zero confirmed value counts as confirmed; a 0 rejects the row.
			boolean isConfirmed = cur.getInt(_confirmedIdx) != 0;
			return (!isTestCall && !isCallMeLink && isConfirmed);
		} else {
			return false;
		}
		
		
	}

	@Override
	public String toString(Context ctx) {
		return null;
	}

	
}
