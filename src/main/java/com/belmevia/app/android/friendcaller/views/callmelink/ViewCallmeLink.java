/*
 * Screen for the call-me link. It inflates its content from a layout, and a click on the left
 * button finishes the hosting activity.
 */
package com.belmevia.app.android.friendcaller.views.callmelink;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewCallmeLink extends BaseView {

	private ViewContentCallmeLink _content;

	public ViewCallmeLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		_content = (ViewContentCallmeLink) View.inflate(context, R.layout.view_content_callmelink, null);
		return _content;
	}
	
	@Override
    protected void onButtonLeftClick(View v) {
		close();
	}
	
	/**
	 * The cast throws ClassCastException if the view's context is not an Activity.
	 */
	private void close(){
		((Activity)getContext()).finish();
	}

}
