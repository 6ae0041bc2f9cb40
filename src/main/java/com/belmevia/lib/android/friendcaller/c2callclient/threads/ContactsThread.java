/*
 * Fetches the contact list XML from the mediator's connection, parses it and fires a
 * ContactsUpdateEvent. The mediator's retrieve-contact-list flag is set while the fetch is in
 * progress, so a second run that finds it set returns without fetching.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ContactsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.ContactConverter;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class ContactsThread extends CallbackThread {
	
	private final SipMediator _client;
	
	public ContactsThread(SipMediator client){
		_client = client;
	}

	public ContactsThread(SipMediator client, IThreadFinishedListener listener) {
		super(listener);
		_client = client;
	}

	protected void internalRun() {
		try{
			System.out.println("Retrieve C2ContactsList...");
			
			// Returns at once if the flag is already set; the finally block still runs on this
			// path and clears the flag.
			if (_client.isRetrieveContactList()) return;
			
			_client.setRetrieveContactList(true);
			
			String xml = _client.getConnection().getContactsXML();
			
			Ln.d("fc_mediator", "Contacts:\n%s", xml);
			
			if (xml == null) {
				_client.setRetrieveContactList(false);
				return;			
			}
	
			List<ContactData> contacts = ContactConverter.toContactListSax(xml);
			
			_client.setRetrieveContactList(false);
			
			_client.fireEvent(new ContactsUpdateEvent(contacts));
		}finally{
			_client.setRetrieveContactList(false);
		}
	}
}
