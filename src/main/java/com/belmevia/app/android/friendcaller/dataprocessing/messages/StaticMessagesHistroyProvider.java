/*
 * Item provider holding one contact's messages keyed by event id. The messages are loaded once in
 * the constructor, followed by one items-changed event.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.AnonymousContact;
import com.belmevia.lib.android.friendcaller.common.Message;

public class StaticMessagesHistroyProvider extends StringKeyItemsProvider<Message> {
	private AnonymousContact _contact;
	
	
	
	
	public StaticMessagesHistroyProvider(final AnonymousContact contact) {		
		_contact = contact;
		initMessages();
		fireItemsChangedEvent();
	}
	
	private void initMessages() {				
		// With no contact or no messages, nothing is added, though the constructor still fires the
		// event.
		if(_contact == null || _contact.hasMessages() == false) {
			assert false;
			return;
		}
		
		for(Message curMessage : _contact.getMessages()) {
			addItem(curMessage.getEventId(), curMessage);
		}				
	}
}
