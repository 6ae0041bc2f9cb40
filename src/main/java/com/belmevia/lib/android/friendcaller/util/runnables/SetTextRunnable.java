/*
 * Captures a TextView and a string and sets the text when run; the view is not null-checked.
 */
package com.belmevia.lib.android.friendcaller.util.runnables;

import android.widget.TextView;

public class SetTextRunnable implements Runnable {
	private TextView _view;
	private String _text;
	
	public SetTextRunnable(TextView view, String text) {
		_view = view;
		_text = text;
	}

	@Override
	public void run() {
		_view.setText(_text);
	}

}
