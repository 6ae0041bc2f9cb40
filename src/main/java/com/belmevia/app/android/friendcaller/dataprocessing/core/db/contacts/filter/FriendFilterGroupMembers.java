/*
 * Lets through rows whose user id is a member or the owner of the group given at construction.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;

/**
 * Find all friends that are members or owner of the specific group
 */
public class FriendFilterGroupMembers extends BaseFriendFilter {
	
	public FriendFilterGroupMembers(FriendCallerGroup group) {
		super(FriendFilterType.GroupMembers);
		_group = group;
	}
	
	private final FriendCallerGroup _group;
	private int _useridIdx = -1;

	@Override
	public boolean letPass(Cursor cursor) {
		// Without a group no row passes.
		if(_group != null){
			if(_useridIdx < 0) _useridIdx = 
					cursor.getColumnIndex(BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
			
			final String userid = cursor.getString(_useridIdx);
			// The group's members and owner are read anew on every call rather than cached in this
			// filter.
			return (_group.getMembers().contains(userid) || _group.getOwner().equals(userid));
		}
		
		return false;
	}
	@Override
	public String toString(Context context) {
		// Returning null keeps this filter out of the wrapper's description.
		return null;
	}
}
