/*
 * Android Handler bound to a CallPane, which must be supplied at construction; a null pane makes
 * the constructor throw IllegalArgumentException.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import android.os.Handler;
import android.os.Message;

public class AsyncCallHandler extends Handler {
	private CallPane _callbar;
	
	public AsyncCallHandler(CallPane callbar) {
		if(callbar == null){
			throw new IllegalArgumentException();
		}
		_callbar = callbar;
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
