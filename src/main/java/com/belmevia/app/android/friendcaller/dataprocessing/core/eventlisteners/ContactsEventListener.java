/*
 * Stores a contacts update from the C2Call client. The update's list is converted to
 * ContentValues, bulk-inserted into the contacts URI of ContactContentProvider, and then added to
 * the shared PhoneNumberCache, after which its size is logged. A helper also gathers the e-mail
 * addresses of a contact collection into a set.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import android.content.ContentValues;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ContactsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsEventListener extends BaseEventListener {
	
	public ContactsEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// A mismatched type only fails the assertion when assertions are on; otherwise the event
		// is dropped with no effect.
		if (event.getEventType() != C2CallEventType.ContactsUpdate)
			assert false;
		else {
			final ContactsUpdateEvent e 	= (ContactsUpdateEvent)event;
			final List<ContactData> friends = e.getContacts();
			final ContentValues[] values 	= ContactContentProvider.toContentValues(friends);
			// A null conversion result skips the insert, yet the phone-number cache below is still
			// fed with the same list.
			if (values != null) {
				FriendCallerApp.getAppContext().getContentResolver().bulkInsert(ContactContentProvider.CONTENT_URI_CONTACTS, values);
			}
			PhoneNumberCache.instance().add(friends);
			Ln.d("fc_tmp", "ContactsEventListener.handleEvent() - %d", friends.size());
		}
	}
	
	private void clearContactLinks(){
	}
	
	/**
	 * Gives one entry per distinct address because the HashSet drops duplicates; a null e-mail is
	 * kept as a single null element, and an empty collection yields an empty set.
	 */
	private Set<String> getEmailsOfContactCollection(Collection<Contact> thisContacts){
		Set<String> emails = new HashSet<String>();

		for (Contact curContact : thisContacts) {
			emails.add(curContact.getEmail());
		}

		return emails;
	}

}
