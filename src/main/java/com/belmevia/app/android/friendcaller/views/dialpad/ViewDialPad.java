/*
 * Container view for the dial pad. createContent inflates view_content_dialpad and casts it to
 * BaseContent, so that layout's root must be a BaseContent such as ViewContentDialPad.
 */
package com.belmevia.app.android.friendcaller.views.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewDialPad extends BaseView{

//======================================================================================
	public ViewDialPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
//======================================================================================
	@Override
	protected BaseContent createContent(Context context) {
		// With a null parent, the inflated root is returned unattached and its own layout params
		// are not applied.
		return (BaseContent) View.inflate(context, R.layout.view_content_dialpad, null);
	}		
//======================================================================================
}
