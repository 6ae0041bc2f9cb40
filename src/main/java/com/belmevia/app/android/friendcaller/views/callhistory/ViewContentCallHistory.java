/*
 * Holds the call history list view, looked up after inflation, and attaches a cursor adapter to
 * it. initChildren runs in onFinishInflate; until then, or with a null adapter,
 * setCursorListAdapter attaches nothing and reaches assert(false), which throws only when
 * assertions are enabled.
 */
package com.belmevia.app.android.friendcaller.views.callhistory;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;

public class ViewContentCallHistory extends BaseContent {

	private CallHistoryListView _callHistoryListView;

	public ViewContentCallHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initChildren(){
		// The cast assumes the layout declares a CallHistoryListView under this id.
		_callHistoryListView = (CallHistoryListView) findViewById(R.id.view_content_call_history_callsListView);
		assert(_callHistoryListView != null);
	}
	
	public void setCursorListAdapter(CursorAdapter adapter){
		if(_callHistoryListView != null
		&& adapter != null){
		_callHistoryListView.setAdapter(adapter);
		}
		else{
			assert(false);
		}
	}
	
	private void initActionListeners(){}

	/**
	 * Return ListView used to display call history.
	 */
	public ListView getListView(){
		// This is null until onFinishInflate has run.
		return _callHistoryListView;
	}
	
	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}

}
