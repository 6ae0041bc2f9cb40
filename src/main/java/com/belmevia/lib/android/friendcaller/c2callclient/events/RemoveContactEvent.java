/*
 * Event tagged RemoveContact naming a contact to remove plus a refresh flag, both set through the
 * setters at construction and changeable afterwards.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.ContactData;

public class RemoveContactEvent extends C2CallEvent {

	private ContactData _contact;
	private boolean _refresh;
	
	public RemoveContactEvent(ContactData contact, boolean refresh){
		super(C2CallEventType.RemoveContact);
		setContact(contact);
		setRefresh(refresh);
	}

	public ContactData getContact() {
		return _contact;
	}

	public void setContact(ContactData contact) {
		this._contact = contact;
	}

	public boolean doRefresh() {
		return _refresh;
	}
	
	public void setRefresh(boolean refresh) {
		this._refresh = refresh;
	}

}
