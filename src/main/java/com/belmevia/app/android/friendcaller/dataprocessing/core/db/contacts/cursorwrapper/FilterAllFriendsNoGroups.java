/*
 * Filters a friends cursor down to ordinary contacts. A row passes only when its id is non-empty,
 * its user type is not the group type, and the profile handler does not report the id as a call-me
 * link.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class FilterAllFriendsNoGroups extends BaseCursorFilter {

	final int _friendsIdIdx;
	private final int _userTypeIdx;

	/**
	 * Indexes are found through friends-prefixed aliases such as "friends__id", so the cursor must
	 * come from a select list built with that prefix. Both are set before initFilterMap(cur) is
	 * called.
	 */
	public FilterAllFriendsNoGroups(Cursor cur) {
		super(cur);
		_friendsIdIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
		_userTypeIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));
	
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		String userid = cur.getString(_friendsIdIdx);
		// user type 2 marks a group
		boolean isGroup = cur.getInt(_userTypeIdx) == Contact.TYPE_GROUP;
		
		boolean isCallmeLink = ProfileHandler.instance().isCallmeLink(userid);
		
		return StringExtra.isNullOrEmpty(userid) || isGroup || isCallmeLink ? false : true;
	}

	@Override
	public String toString(Context ctx) {
		return null;
	}

	
}
