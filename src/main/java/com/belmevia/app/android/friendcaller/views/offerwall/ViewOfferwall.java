/*
 * Hosts the offerwall screen by supplying, as its content, a view inflated from the offerwall
 * content layout with no parent; the layout's root must be a BaseContent for the cast.
 */
package com.belmevia.app.android.friendcaller.views.offerwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewOfferwall extends BaseView {
	
	public ViewOfferwall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		return (BaseContent) View.inflate(context, R.layout.view_content_offerwall, null);		
	}

}
