/*
 * Keeps only friends-cursor rows whose _id appears in the given group's members, and keeps none
 * when the group is null.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;

public class FilterGroupMembers extends BaseCursorFilter {

	final int _useridIdx;
	private final FriendCallerGroup _group;

	
	/**
	 * The group and the index are assigned before initFilterMap(cur) is called. The index comes
	 * from the alias "friends__id".
	 */
	public FilterGroupMembers(Cursor cur, FriendCallerGroup group) {
		super(cur);
		_group = group;
		_useridIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
	
		initFilterMap(cur);
	}
	
	
	@Override
	protected boolean letPass(Cursor cur) {
		
		if(_group == null) {
			// do not let pass anything when no group is provided
			return false;
		}
		
		String userid = cur.getString(_useridIdx);
		
		// Membership is tested with contains, so only an exact id string matches.
		return _group.getMembers().contains(userid);
	}

	@Override
	public String toString(Context ctx) {
		return null;
	}

	
	
}
