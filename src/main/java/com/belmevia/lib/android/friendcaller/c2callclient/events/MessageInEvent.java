/*
 * Incoming chat message event tagged MessageIn, holding sender and text as plain strings that
 * setters can still replace after construction.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class MessageInEvent extends C2CallEvent { 
	private String _from;
	private String _message;
	
	public MessageInEvent(String from, String message){
		super(C2CallEventType.MessageIn);
		_from = from;
		_message = message;
	}
	
	public void setFrom(String _from) {
		this._from = _from;
	}

	public String getFrom() {
		return _from;
	}

	public void setMessage(String _message) {
		this._message = _message;
	}

	public String getMessage() {
		return _message;
	}
}
