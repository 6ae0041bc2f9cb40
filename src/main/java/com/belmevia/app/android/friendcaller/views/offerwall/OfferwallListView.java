/*
 * Expandable list used by the offerwall content; on inflation it marks itself clickable and clears
 * its background before handing over to the base class's inflation step.
 */
package com.belmevia.app.android.friendcaller.views.offerwall;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseExpandableListView;

public class OfferwallListView extends BaseExpandableListView{

	public OfferwallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfferwallListView(Context context) {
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
