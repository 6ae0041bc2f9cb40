/*
 * Data-free event whose only content is its FinishedInitialization type tag.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class FinishedInitializationEvent extends C2CallEvent {

	public FinishedInitializationEvent(){
		super(C2CallEventType.FinishedInitialization);
	}
}
