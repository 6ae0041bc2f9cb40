/*
 * Lets through only rows whose user type is the group type, the opposite of the group test in
 * FriendFilterAllFriendsNoGroups.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class FriendFilterGroups extends BaseFriendFilter {

	public FriendFilterGroups() {
		super(FriendFilterType.Groups);
	}
	
	private int _userTypeIdx = -1;

	@Override
	public boolean letPass(Cursor cursor) {
		// The column index is looked up once per instance and reused for later rows.
		if(_userTypeIdx < 0){
			_userTypeIdx = cursor.getColumnIndex(
					BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));			
		}
		
		final int userType = cursor.getInt(_userTypeIdx);		
		// user type 2 marks a group
		return userType == Contact.TYPE_GROUP;
	}
	
	@Override
	public String toString(Context context) {
		// Supplies a label, so this filter shows in the wrapper's description.
		return context.getString(R.string.filter_groups_tostring);
	}
}
