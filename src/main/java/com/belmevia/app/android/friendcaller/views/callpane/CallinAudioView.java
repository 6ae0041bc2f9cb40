/*
 * Incoming-call screen with the same behaviour as CallinVideoView; its initValues override only
 * calls the superclass version.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.content.Context;
import android.util.AttributeSet;

public class CallinAudioView extends CallinVideoView {

	public CallinAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void initValues(){
		super.initValues();
	}

}
