/*
 * Labeled control whose inner widget comes from XML: the constructor reads the layout resource
 * named by the custom control attribute, inflates it and adds it to the control view provided by
 * the superclass, keeping a reference that getControl() returns.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;

public class GenericLabeledControl extends LabeledControl {

	private View _control;

	public GenericLabeledControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		
		initControl(context, attrs);
	}
	
	private void initControl(Context context, AttributeSet attrs){
		TypedArray customAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.GenericLabeledControl, 0, 0);
		handleAttrControl(customAttrs);
		// A TypedArray must be recycled once its values have been read.
		customAttrs.recycle();
	}
	
	private void handleAttrControl(TypedArray customAttrs){
		// The control attribute holds the layout to inflate. If it is absent, controlId is -1
		// and inflate throws.
		int controlId = customAttrs.getResourceId(R.styleable.GenericLabeledControl_control, -1);

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// With a null root, the inflated view's own layout_ attributes are not applied, so it gets
		// default parameters when added.
		_control = layoutInflater.inflate(controlId, null);
		if(_control == null)
			assert false;
		else{
			getControlView().addView(_control);
		}
	}
	
	public View getControl(){
		return _control;
	}
}
