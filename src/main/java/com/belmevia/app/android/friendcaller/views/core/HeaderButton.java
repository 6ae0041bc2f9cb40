package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Button of the header bar (ViewPartHeader). While offline its image is greyed out like the
 * header's background.
 */
public class HeaderButton extends ImageButton {

	public HeaderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnline(boolean online) {
		if (online) {
			clearColorFilter();
		} else {
			// The same lightening as the header's offline background
			setColorFilter(0xffaaaaaa, PorterDuff.Mode.LIGHTEN);
		}
	}
}
