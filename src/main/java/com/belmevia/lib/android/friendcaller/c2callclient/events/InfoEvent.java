package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Info event carrying an informational message.
 */
public class InfoEvent extends C2CallEvent {
	private String _info;
	
	public InfoEvent(String info){
		super(C2CallEventType.Info);
		// The info is stored as passed and may be null.
		_info = info;
	}
	
	public String getInfo(){
		return _info;
	}
}
