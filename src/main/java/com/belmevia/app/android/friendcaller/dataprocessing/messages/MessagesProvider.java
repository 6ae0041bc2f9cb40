/*
 * Holds one entry per conversation, namely its latest message. feed rebuilds the whole set from an
 * EventHistoryHandler's per-key providers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import com.belmevia.app.android.friendcaller.dataprocessing.events.EventHistoryHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.events.EventProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Message;

import java.util.Map;
import java.util.SortedMap;

public class MessagesProvider extends EventProvider<Message>  {

	@Override
	public synchronized void clear() {
		super.clear();
	}

	public synchronized void feed(final EventHistoryHandler<Message> rawMessages, boolean notifyChanges) {
		clear();

		Map<String, StringKeyItemsProvider<Message>> data = rawMessages.getData();
		// Locking the handler's map keeps other code that synchronizes on it from changing it
		// during the walk. Conversations with null or empty item maps are skipped.
		synchronized(data) {
			for(Map.Entry<String, StringKeyItemsProvider<Message>> curEntry : data.entrySet()) {
				SortedMap<String, Message> items = curEntry.getValue().getItems();
				if(items == null || items.isEmpty())
					continue;

				Message lastMessage = getLastMessage(items);

				if(lastMessage == null) {
					// getLastMessage returns null only after an exception, and in that case the
					// item with the lowest key is used.
					lastMessage = items.get(items.firstKey());	
				}	

				addItem(curEntry.getKey(), lastMessage, false);	
			}
		}
		// Items are added with false, and at most one change notification is sent after the loop,
		// only when notifyChanges is true.
		if(notifyChanges)
			notifyExternalChange();		
	}
	
	private synchronized Message getLastMessage(SortedMap<String, Message> items) {
		Message message = null;
		
		try {			
			for(Message curMessage : items.values()) {
				// The strict greater-than test keeps the first of equally ranked messages.
				if(message == null || curMessage.compareTo(message) > 0) {
					message = curMessage;
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();;
			message = null;
		}
		return message;
	}
}
