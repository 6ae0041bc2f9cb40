/*
 * Generic labeled control that, once built, marks the parent view of its content area clickable
 * and returns that same view from getClickableView so click handling can be attached to it.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GenericLabeledButton extends GenericLabeledControl {

	public GenericLabeledButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		convertToButton();
	}
	
	private void convertToButton(){
		((View)(this.getContent().getParent())).setClickable(true);
	}

	public View getClickableView(){
		return (View)getContent().getParent();
	}
}
