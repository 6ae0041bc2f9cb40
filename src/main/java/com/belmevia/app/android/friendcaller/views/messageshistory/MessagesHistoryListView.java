/*
 * Shows the conversation's message list. When inflated it turns itself clickable and drops its
 * background. Every size change is written to the debug log. scrollToBottom leaves the scroll
 * position to ViewContentMessagesHistory, which selects the last row itself.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.androidlog.Ln;

public class MessagesHistoryListView extends ListView {

	public MessagesHistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagesHistoryListView(Context context) {
		super(context);
	}

	private void initList(Context context) {
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Ln.d("fc_tmp", "onSizeChanged()");
		super.onSizeChanged(w, h, oldw, oldh);
		getCount();
	}

	@Override
	protected void onFinishInflate() {
		initList(getContext());
		invalidate();
        setClickable(true);

        // A null background lets whatever lies behind the list show through.
        setBackgroundDrawable(null);
		super.onFinishInflate();
	}
	
	
	// Does not scroll; only logs a warning with the caller's stack
	public void scrollToBottom() {		
        Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());
	}	



}
