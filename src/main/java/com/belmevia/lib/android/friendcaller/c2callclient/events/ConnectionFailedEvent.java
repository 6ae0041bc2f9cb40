/*
 * Failure event tagged ConnectionFailed that carries the integer response status it was built
 * with, and getResponseStatus() returns it unchanged.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class ConnectionFailedEvent extends C2CallEvent {
	private int _responseStatus;
	
	public ConnectionFailedEvent(int responseStatus){
		super(C2CallEventType.ConnectionFailed);
		_responseStatus = responseStatus;
	}
	
	public int getResponseStatus(){
		return _responseStatus;
	}
}
