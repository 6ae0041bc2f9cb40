/*
 * Event tagged MissedCall naming the contact string of a missed call, fixed at construction.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

public class MissedCallEvent extends C2CallEvent {
	private String _contact;
	
	public MissedCallEvent(String contact){
		super(C2CallEventType.MissedCall);
		_contact = contact;
		
	}
	
	public String getContact(){
		return _contact;
	}
}
