/*
 * Hosts the share-location screen inside the shared BaseView frame by supplying it as that view's
 * content.
 */
package com.belmevia.app.android.friendcaller.views.sharelocation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewShareLocation extends BaseView {

	/**
	 * Construction
	 */
	public ViewShareLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Inflates with no parent; the cast needs the layout's root to be ViewContentShareLocation.
	 */
	@Override
	protected BaseContent createContent(Context context) {
		return (ViewContentShareLocation)View.inflate(context, R.layout.view_content_share_location, null);
	}

}
