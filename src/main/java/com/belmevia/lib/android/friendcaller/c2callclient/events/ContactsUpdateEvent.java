/*
 * Event tagged ContactsUpdate holding a contact list, and the list reference given to the
 * constructor is the one stored and returned.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.ContactData;

import java.util.List;

public class ContactsUpdateEvent extends C2CallEvent {
	private final List<ContactData> _contacts;

	public ContactsUpdateEvent(List<ContactData> contacts) {
		super(C2CallEventType.ContactsUpdate);
		_contacts = contacts;
	}

	public List<ContactData> getContacts(){
		return _contacts;
	}
}
