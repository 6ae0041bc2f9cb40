/*
 * Picker screen that places ViewContentPickNumber inside the BaseView frame by inflating its
 * layout without a parent and keeping a reference to it.
 */
package com.belmevia.app.android.friendcaller.views.picknumber;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewPickNumber extends BaseView {

	private ViewContentPickNumber _content;

	public ViewPickNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		// The cast requires the root of view_content_picknumber to be a ViewContentPickNumber.
		_content = (ViewContentPickNumber) View.inflate(context,
				R.layout.view_content_picknumber, null);
		return _content;
	}
}
