/*
 * Item provider for one contact's message history. It is filled from the contact's messages as
 * soon as it is constructed, with each message stored under its event id.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.AnonymousContact;
import com.belmevia.lib.android.friendcaller.common.Message;

public class MessagesHistoryProvider extends StringKeyItemsProvider<Message>{
	private AnonymousContact _contact;

	
	public MessagesHistoryProvider(final AnonymousContact contact) {		
		_contact = contact;
		update();
	}

	@Override
	public void update() {						
		// With no contact or no messages, update adds nothing and leaves existing items as they
		// are.
		if(_contact == null || _contact.hasMessages() == false) {
			assert false;
			return;
		}
		
		for(Message curMessage : _contact.getMessages()) {
			addItem(curMessage.getEventId(), curMessage);
		}				
	}
}
