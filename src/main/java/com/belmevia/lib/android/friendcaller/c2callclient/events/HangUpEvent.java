/*
 * Data-free event whose only content is its HangUp type tag.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class HangUpEvent extends C2CallEvent
{
	
	public HangUpEvent(){
		super(C2CallEventType.HangUp);
	}
	
	
}
