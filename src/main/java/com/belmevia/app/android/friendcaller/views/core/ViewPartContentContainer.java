/*
 * A LinearLayout holding at most one content view. setContent replaces any existing child, and
 * getContent returns the first child cast to BaseContent, or null when there is none.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/*
 * Container holding a single BaseContent child.
 */
public class ViewPartContentContainer extends LinearLayout {

	
	public ViewPartContentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		 
		
	}

	public BaseContent getContent(){
		BaseContent content = null;
		
		// Only the first child is looked at; it is cast without a runtime check.
		if(getChildCount() > 0){
			View child = getChildAt(0);
			assert (child instanceof BaseContent);
			
			content = (BaseContent)child;
		}
		
		return content;
		
	}
	
	public void setContent(BaseContent content){
		
		if(getChildCount() > 0){
			removeAllViews();
		}
		
		// Passing null just clears the container.
		if(content != null){
			addView(content);
		}
	}

	@Override
	protected void onFinishInflate() {
	
		// Turns on dithering for the background drawable, if the layout has one.
		if(getBackground() != null){
			getBackground().setDither(true);
		}
	}
	
	
}
