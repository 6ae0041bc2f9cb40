/*
 * List view for messages that, once inflated, makes itself clickable and removes its background
 * drawable before the base inflation handling runs.
 */
package com.belmevia.app.android.friendcaller.views.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MessagesListView extends ListView {

	
	public MessagesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagesListView(Context context) {
		super(context);
	}

	private void initList(Context context){
	}

	@Override
	protected void onFinishInflate() {
		initList(getContext());
		invalidate();
		this.setClickable(true);

		setBackgroundDrawable(null);
		super.onFinishInflate();		
	}
}
