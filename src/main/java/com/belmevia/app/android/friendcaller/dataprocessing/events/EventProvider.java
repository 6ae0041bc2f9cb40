/*
 * Links each stored event to its parent contact by passing the ContactProvider to the event's
 * resolveParentId, then notifies listeners once after all events are updated. A null provider, or
 * a provider whose item map is null, is only logged: events stay unchanged and no notification is
 * sent.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.events;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class EventProvider<T extends Event> extends StringKeyItemsProvider<T> {
	
	public void resolveParents(ContactProvider contactProvider) {
		if(contactProvider == null) {
			Ln.e("fc_tmp", "* * * * Error: resolveParents() - contact provider is null");
		}
		else {
			Map<String, Contact> items = contactProvider.getItems();
			
			if(items != null) {
				Ln.d("fc_tmp", "resolveParents() - item count: %d", getItems().size());
				for(T curEvent : getItems().values()) {
					curEvent.resolveParentId(contactProvider);
				}
				notifyExternalChange();
			}
			else {
				Ln.e("fc_tmp", "* * * * Error: resolveParents() - items is null");
			}
		}
	}

}
