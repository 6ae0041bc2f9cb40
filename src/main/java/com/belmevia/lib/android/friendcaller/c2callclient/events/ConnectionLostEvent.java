/*
 * Data-free event whose only content is its ConnectionLost type tag.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class ConnectionLostEvent extends C2CallEvent {

	public ConnectionLostEvent(){
		super(C2CallEventType.ConnectionLost);
	}

}
