package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Signals that a phone-call is currently ringing.
 * Note that this event does not imply that an incoming call is
 * actually being displayed.
 */
public class RingingEvent extends C2CallEvent {
	/**
	 * This event carries no data; the event type alone is the signal.
	 */
	public RingingEvent(){
		super(C2CallEventType.Ringing);
	}
}
