/*
 * Shows call history: BaseEventCursorAdapter is given the call history item layout, each row
 * becomes a Call built from the cursor, and a CallHistoryListItemDecorator styles the items.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.calls.CallHistoryListItemDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;

public class CallEventCursorAdapter extends BaseEventCursorAdapter<Call> {
		
	public CallEventCursorAdapter(Context context, Cursor c) {
		super(context, c, R.layout.view_content_call_history_list_item);

	}
	
	@Override
	protected Call createEvent(Cursor c) {
		return new Call(c);
	}
	
	@Override
	protected IDecorator<IEventListItem<Call>, ResolvedEvent<Call>> createDecorator() {
		return new CallHistoryListItemDecorator();
	}
	
}
