package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Error event carrying the reason of a failure.
 */
public class ErrorEvent extends C2CallEvent{
	private String _reason;
	public ErrorEvent(String reason){
		super(C2CallEventType.Error);
		// The reason is stored as passed and may be null.
		_reason = reason;
	}
	
	public String getReason(){
		return _reason;
	}
}
