/*
 * Event tagged RemoveFriend naming a contact plus a flag for refreshing friends, and the
 * one-argument constructor delegates with that flag set to false.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.ContactData;

public class RemoveFriendEvent extends C2CallEvent {

	private ContactData _contact;
	/**
	 * The true default never survives construction because both constructors overwrite it, so new
	 * RemoveFriendEvent(contact) reports getRefreshFriends() as false.
	 */
	private boolean _refreshFriends = true;
	private String _userid;

	public RemoveFriendEvent(ContactData contact, boolean refreshFriends) {
		super(C2CallEventType.RemoveFriend);
		setContact(contact);
		setRefreshFriends(refreshFriends);
	}

	public RemoveFriendEvent(ContactData contact) {
		this(contact, false);
	}

	public ContactData getContact() {
		return _contact;
	}

	public void setContact(ContactData contact) {
		this._contact = contact;
	}
	
	public boolean getRefreshFriends(){
		return _refreshFriends;
	}
	
	public void setRefreshFriends(boolean value){
		_refreshFriends = value;
	}
}
