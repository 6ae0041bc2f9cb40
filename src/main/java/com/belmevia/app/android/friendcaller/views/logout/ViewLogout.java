/*
 * Logout screen frame that gives BaseView its body by inflating the logout content layout.
 */
package com.belmevia.app.android.friendcaller.views.logout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewLogout extends BaseView{

	public ViewLogout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		// Inflated without a parent, so the cast requires the layout's root to be a
		// ViewContentLogout.
		return (ViewContentLogout)View.inflate(context, R.layout.view_content_logout, null);
	}

}
