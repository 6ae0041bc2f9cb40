/*
 * Frame for the invite detail screen. It inflates ViewContentInviteDetail as its content, and the
 * left header button finishes the hosting activity.
 */
package com.belmevia.app.android.friendcaller.views.invitedetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewInviteDetail  extends BaseView {
	
	public ViewInviteDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		return (ViewContentInviteDetail) inflate(context, R.layout.view_content_invitedetail, null); 
	}

	@Override
	protected void onButtonLeftClick(View v) {
		((Activity)getContext()).finish();
	}	
}
