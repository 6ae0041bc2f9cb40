/*
 * Small view helpers: map a boolean to a visibility constant, and enable or disable an ImageButton
 * while dimming it.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.view.View;
import android.widget.ImageButton;

public class ViewExtra {

	/**
	 * false gives GONE rather than INVISIBLE, so the view takes no layout space.
	 */
	public static int getVisibility(boolean visible) {
		return visible ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Disabled buttons are drawn at 127 of 255 alpha, about half opacity; b must not be null,
	 * because setEnabled runs before the null check in setButtonAlpha.
	 */
	public static void setButtonEnabled(final ImageButton b, boolean enabled){
		b.setEnabled(enabled);
		
		if(enabled)
			setButtonAlpha(b, 255);
		else
			setButtonAlpha(b, 127);
	}
	
	public static void setButtonAlpha(final ImageButton b, int alpha){
		if(b != null){
			if(b.getDrawable() != null)
				b.setAlpha(alpha);
			if(b.getBackground() != null)
				b.getBackground().setAlpha(alpha);
		}
	}
	
}
