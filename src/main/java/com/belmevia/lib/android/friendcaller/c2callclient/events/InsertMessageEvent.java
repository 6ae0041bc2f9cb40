package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Message;

/**
 * Event carrying a message that needs to be inserted.
 */
public class InsertMessageEvent extends C2CallEvent {
	
	private Message _message;
	
	public InsertMessageEvent(Message message){
		super(C2CallEventType.InsertMessage);
		// The message is held by reference, not copied.
		_message = message;
	}
	
	public Message getMessage(){
		return _message;
	}

}
