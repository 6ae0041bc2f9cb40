/*
 * Lists the friend filter kinds; Textual has filter group 1 and every other kind keeps the default
 * 0, and that group serves as the filter id.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

public enum FriendFilterType {
	GroupMembers,
	Groups,
	Online,
	Recent,
	Favorites,
	AllFriendsNoGroups,
	RealContacts,
	Textual(1);	
	
	FriendFilterType(int filterGroup) {
		_filterGroup = filterGroup; 
	}
	
	private int _filterGroup;
	
	FriendFilterType(){}
	
	public int getFilterGroup(){
		return _filterGroup;
	}
}
