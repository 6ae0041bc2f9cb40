package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Clients can check this event for whether a call
 * was succesfully setup.
 *
 */
public class ConnectedEvent extends C2CallEvent{
	/**
	 * This event carries no data; the event type alone is the signal.
	 */
	public ConnectedEvent(){
		super(C2CallEventType.Connected);
	}
}
