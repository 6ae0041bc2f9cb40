/*
 * Holds one shared slow-connection flag and notifies its Observable observers, with no argument,
 * only when the value changes.
 */
package com.belmevia.lib.android.friendcaller.util;

import java.util.Observable;

public class SlowConnectionMediator extends Observable {
	private static SlowConnectionMediator __instance = new SlowConnectionMediator();
	
	private boolean _isSlowConnection = false;
	
	public static  SlowConnectionMediator instance() {
		return __instance;
	}
	
	private SlowConnectionMediator() {
		
	}
	
	
	public boolean isSlowConnection() {
		return _isSlowConnection;
	}
	
	public void setSlowConnection(final boolean value) {
		// Setting the same value again is ignored, so observers see only transitions.
		if(_isSlowConnection != value) {
			_isSlowConnection = value;
			setChanged();
			notifyObservers();
		}
	}
	
}
