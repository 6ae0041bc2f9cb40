/*
 * Pairs each call-pane message with an int code. create reverses value(), so create(2) gives Show,
 * and any unmatched int, including -1, gives None.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

public enum AsyncCallMessage {
	None(-1),
	Update(0),
	Close(1),
	Show(2);
	
	private int _value = -1;
	
	private AsyncCallMessage(int value){
		_value = value;
	}
	
	public int value(){
		return _value;
	}
	
	public static AsyncCallMessage create(final int value){
		AsyncCallMessage message;
		
		switch(value){
		case 0: message = Update ; break;
		case 1: message = Close; break;
		case 2: message = Show; break;
		
		default:
			message = None;
			break;
		}
		
		return message;
	}
	
	
	
}
