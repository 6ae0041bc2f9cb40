/*
 * Expandable list for open invites; on inflation it makes itself clickable and removes its
 * background, then runs the base class's finishing step, as the offerwall list does.
 */
package com.belmevia.app.android.friendcaller.views.openinvites;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseExpandableListView;

public class OpenInvitesListView extends BaseExpandableListView{

	public OpenInvitesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenInvitesListView(Context context) {
		super(context);
	}
	
	private void initList(Context context){
	}
	
	@Override
	protected void onFinishInflate() {
		initList(getContext());
		invalidate();
		
		setClickable(true);
		setBackgroundDrawable(null);

		super.onFinishInflate();
		
	}

}
