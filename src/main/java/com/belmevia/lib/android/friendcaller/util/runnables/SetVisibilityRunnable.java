/*
 * Captures a view and a visibility constant and applies it when run, doing nothing if the view was
 * null.
 */
package com.belmevia.lib.android.friendcaller.util.runnables;

import android.view.View;

public class SetVisibilityRunnable implements Runnable {
	private View _view;
	private int _visibility;
	
	public SetVisibilityRunnable(View view, int visibility) {
		_view = view;
		_visibility = visibility;
	}

	@Override
	public void run() {
		if(_view != null)
			_view.setVisibility(_visibility);

	}

}
