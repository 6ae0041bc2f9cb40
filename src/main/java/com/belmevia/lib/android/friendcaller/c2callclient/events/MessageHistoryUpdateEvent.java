/*
 * Event tagged MessageHistoryUpdate holding a message list in a final field, and the list passed
 * in is the one getMessages() returns.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Message;

import java.util.List;

public class MessageHistoryUpdateEvent extends C2CallEvent {
	private final List<Message> _messages;
	
	public MessageHistoryUpdateEvent(List<Message> messages) {
		super(C2CallEventType.MessageHistoryUpdate);
		_messages = messages;
	}
	
	public List<Message> getMessages(){
		return _messages;
	}

}
