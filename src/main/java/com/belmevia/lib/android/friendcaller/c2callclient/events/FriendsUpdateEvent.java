/*
 * Event tagged FriendsUpdate holding the friends list it was built with, and getFriends() returns
 * that same list reference, kept in a final field so the event always points at one list.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.ContactData;

import java.util.List;

/**
 * Event carrying the updated friends list.
 */
public class FriendsUpdateEvent extends C2CallEvent{
	private final List<ContactData> _friends;
	
	public FriendsUpdateEvent(List<ContactData> friends){
		super(C2CallEventType.FriendsUpdate);
		_friends = friends;
	}
	
	public List<ContactData> getFriends(){
		return _friends;
	}
}
