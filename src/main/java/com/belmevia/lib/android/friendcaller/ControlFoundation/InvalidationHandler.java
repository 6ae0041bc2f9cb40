/*
 * Handler bound to the looper of the thread that creates it; invalidate() posts an empty message
 * from any thread, and handling that message calls requestLayout on the view.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class InvalidationHandler extends Handler{

	private View _view;
	
	public InvalidationHandler(View view){
		_view = view;
	}
	
	public void invalidate(){
		Message m = obtainMessage();
		sendMessage(m);
	}
	
	@Override
	public void handleMessage(Message msg){
		if(_view != null)
			_view.requestLayout();
	}
}
