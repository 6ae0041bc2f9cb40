/*
 * Event tagged Ring carrying a sender string fixed at construction.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class RingEvent extends C2CallEvent {
	private String _from;
	public RingEvent(String from){
		super(C2CallEventType.Ring);
		_from = from;
	}
	public String getFrom(){
		return _from;
	}
}
