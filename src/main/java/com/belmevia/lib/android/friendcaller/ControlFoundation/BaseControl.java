/*
 * Relative layout that inflates std_basecontrol into itself on construction and exposes that
 * layout's base_content view group, where callers place their own content.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belmevia.codecs.R;

public class BaseControl extends RelativeLayout {
	
	private ViewGroup _content;
	
	public BaseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.std_basecontrol, this);
		_content = (ViewGroup)findViewById(R.id.base_content);
	}
	
	public ViewGroup getContent(){
		return _content;
	}
	
}
