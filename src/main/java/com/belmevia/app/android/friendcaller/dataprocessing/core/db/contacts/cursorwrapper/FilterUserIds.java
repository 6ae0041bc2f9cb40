/*
 * Keeps only friends-cursor rows whose _id the shared NewFriendsCache reports as contained.
 * toString returns null, so the filter has no label.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.NewFriendsCache;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;

public class FilterUserIds extends BaseCursorFilter {

	final int _friendsIdIdx;

	public FilterUserIds(Cursor cur) {
		super(cur);
		// The index comes from the alias "friends__id", so the cursor must be built with the
		// friends prefix. It is set before initFilterMap(cur) is called.
		_friendsIdIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
	
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		String userid = cur.getString(_friendsIdIdx);
		
		return NewFriendsCache.instance().contains(userid);
	}

	@Override
	public String toString(Context ctx) {
		return null;
	}

	
}
