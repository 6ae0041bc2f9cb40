/*
 * Wraps a background change for a view in a Runnable so it can be handed off and applied later,
 * either from a resource id or from a Drawable.
 */
package com.belmevia.lib.android.friendcaller.util.runnables;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SetBackgroundRunnable implements Runnable {

	private int _backgroundId;
	private Drawable _background;
	private final View _view;

	public SetBackgroundRunnable(View view, int backgroundId){
		_view = view;
		_backgroundId = backgroundId;

	}

	public SetBackgroundRunnable(View view, Drawable background){
		_view = view;
		_background = background;
	}

	@Override
	public void run() {
		if(_view != null){
			// The Drawable wins when one was given; otherwise the resource id is applied, which is
			// 0 for the Drawable constructor given null.
			if(_background == null){
				_view.setBackgroundResource(_backgroundId);
			}
			else {
				_view.setBackgroundDrawable(_background);
			}
		}
	}

}
