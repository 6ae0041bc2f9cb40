/*
 * Replaces the locally held message history with the full list from a history update event. The
 * messages provider is taken from the parent listener, and when it is null nothing happens at all.
 * Otherwise the status handler and the provider are emptied, the list becomes the RecentCache
 * content, and all messages are bulk-inserted into the messages content provider in one call.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.RecentCache;
import com.belmevia.app.android.friendcaller.dataprocessing.messages.MessagesProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.MessageHistoryUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.dataprocessing.messages.MessageStatusHandler;

import java.util.List;

public class MessageHistoryUpdateEventListener extends BaseEventListener {

	public MessageHistoryUpdateEventListener(C2CallEventListener parent) {
		super(parent);
	}

	public void setMessagesProvder(MessagesProvider messagesProvder) {
		this._messagesProvder = messagesProvder;
	}


	public MessagesProvider getMessagesProvder() {
		return _messagesProvder;
	}


	/**
	 * Held only through the setter and getter; handleEvent reads the provider from the parent
	 * instead.
	 */
	private MessagesProvider _messagesProvder;
	
	@Override
	public void handleEvent(C2CallEvent event) {
		final IItemsProvider<String, Message> provider = getParent().getMessagesProvider();
		
		if(provider != null)
		{
			// Clearing runs before the type check, so once a provider exists any event reaching
			// this listener empties the status handler and the provider.
			MessageStatusHandler.instance().clear();
			provider.clear();
					
			if(event.getEventType() != C2CallEventType.MessageHistoryUpdate)
			{
				assert(false);
			}
			else
			{
				final MessageHistoryUpdateEvent muhe = (MessageHistoryUpdateEvent)event;
				final List<Message> messages = muhe.getMessages();
				RecentCache.instance().setRecentMessages(messages);
				FriendCallerApp.getAppContext().getContentResolver().bulkInsert(EventContentProvider.createMessagesUri(), EventContentProvider.toContentValues(messages));
			}
		}
	}


}
