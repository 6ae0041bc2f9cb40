/*
 * Lets a row through only when it is a confirmed, non-group friend with a non-empty user id that
 * is neither a call-me link nor a fixed excluded user id. Its description is null, so it adds
 * nothing to the wrapper's filter text.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class FriendFilterAllFriendsNoGroups extends BaseFriendFilter{

	// =============================================================================
	// Constructor
	// =============================================================================
	public FriendFilterAllFriendsNoGroups(){
		super(FriendFilterType.AllFriendsNoGroups);
	}
	
	// =============================================================================
	// Fields
	// =============================================================================	
	private int _friendsIdIdx = -1;
	/**
	 * Column indexes are looked up on the first call and reused, so one instance assumes every
	 * cursor it sees has the same column layout.
	 */
	private int _userTypeIdx = -1;
	private int _confirmedIdx = -1;
	
	// =============================================================================
	// ICursorFilter Implementation
	// =============================================================================
	@Override
	public boolean letPass(Cursor cursor) {
		// Only the user type index is tested; if that column is absent, getColumnIndex returns -1
		// and the lookup repeats on every row.
		if(_userTypeIdx < 0){
			_friendsIdIdx 	= cursor.getColumnIndex(BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
			_userTypeIdx 	= cursor.getColumnIndex(BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));
			_confirmedIdx 	= cursor.getColumnIndex(BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME));
		}
		
		final String userid = cursor.getString(_friendsIdIdx);
		final int userType = cursor.getInt(_userTypeIdx);
		final boolean isCallmeLink = ProfileHandler.instance().isCallmeLink(userid);
		final int confirmed = cursor.getInt(_confirmedIdx);			
		// user type 2 marks a group
		final boolean isGroup = userType == Contact.TYPE_GROUP;
		
		// "9bc2858f1194dc1c107" is the test call user
		if(StringExtra.isNullOrEmpty(userid) 
				|| isGroup 
				|| isCallmeLink 
				|| userid.equals("9bc2858f1194dc1c107") 
				|| confirmed == 0)
		{
			// Any one of these conditions rejects the row; e.g. a confirmed friend whose user type
			// is the group type is still rejected, and a confirmed value of 0 rejects it too.
			return false;
		}
		
		return true;
	}

	@Override
	public String toString(Context context) {
		return null;
	}
}
