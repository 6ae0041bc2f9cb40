/*
 * Captures a TextView and a color and applies the color when run; unlike the background and
 * visibility runnables, the view is not null-checked.
 */
package com.belmevia.lib.android.friendcaller.util.runnables;

import android.widget.TextView;

public class SetTextColorRunnable implements Runnable {
	private final TextView _view;
	private final int _color;

	public SetTextColorRunnable(TextView view, int color){
		_view = view;
		_color = color;

	}

	@Override
	public void run() {
		_view.setTextColor(_color);
	}
}
