/*
 * List view for the call context menu, built from XML through the two-argument constructor or in
 * code; once inflation finishes it makes itself clickable and drops the group indicator, so groups
 * show without the expand arrow.
 */
package com.belmevia.app.android.friendcaller.views.contextmenus.phonenumberlist;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseExpandableListView;

public class PhoneNumberListView extends BaseExpandableListView {

	public PhoneNumberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneNumberListView(Context context) {
		super(context);
	}

	private void initList(Context context) {
	}
	
	@Override
	protected void onFinishInflate() {
		initList(getContext());
		invalidate();
		
		setClickable(true);
		
		setGroupIndicator(null);
		
		super.onFinishInflate();
	}

}
