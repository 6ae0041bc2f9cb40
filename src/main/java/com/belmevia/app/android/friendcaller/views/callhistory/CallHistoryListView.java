/*
 * ListView for call history that, once inflated, makes itself clickable and drops its background.
 */
package com.belmevia.app.android.friendcaller.views.callhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CallHistoryListView extends ListView {
	

	public CallHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CallHistoryListView(Context context) {
		super(context);
	}
	
	private void initList(Context context) { 
	}

	@Override
	protected void onFinishInflate() {
		initList(getContext());
		this.invalidate();
		setClickable(true);
		// A null drawable removes any background set by the layout.
		setBackgroundDrawable(null);
		super.onFinishInflate();
	}

}
