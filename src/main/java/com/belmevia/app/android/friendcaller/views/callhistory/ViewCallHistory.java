/*
 * Shows the call history list and clears it after the user confirms. createContent inflates the
 * content view and keeps it in _content; setCursorListAdapter then passes a non-null adapter on to
 * it, so createContent must have run first. The right button opens a dialog, and its confirm
 * button calls clearHistory. clearHistory asks the service mediator to remove every call id read
 * from the event provider. The task's positive runnable then deletes local call events and
 * missed-call rows and asks the mediator to refresh the history.
 */
package com.belmevia.app.android.friendcaller.views.callhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

import java.util.List;

public class ViewCallHistory extends BaseView {
	
	private ViewContentCallHistory _content;
	public ViewCallHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected BaseContent createContent(Context context) {
		// This is the only place _content is assigned. Until it runs, setCursorListAdapter would
		// dereference null.
		_content = (ViewContentCallHistory) View
				.inflate(context, R.layout.view_content_call_history, null);
		
		return _content;
	}
	
	public void setCursorListAdapter(CursorAdapter adapter){
		// A null adapter is dropped here, so the content view's assert branch is never reached
		// from this path.
		if(adapter != null){
			_content.setCursorListAdapter(adapter);
		}
	}
	
	@Override
    protected void onButtonRightClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(getContext().getString(R.string.CallHistoryClearConfirmationTitle))
		.setCancelable(false)
		.setPositiveButton(getContext().getString(R.string.ButtonConfirm), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				clearHistory();
			}
		})
		.setNegativeButton(getContext().getString(R.string.ButtonCancel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void clearHistory(){
		// History is cleared only when handleMustBeOnline returns false; otherwise nothing is
		// removed.
		if(!handleMustBeOnline()){
			final LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {

				@Override
				public boolean run() {
					// The ids are read inside run, so the removal request covers the call events
					// present when the task executes, not when the dialog opened.
					return com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator.instance().removeCallHistory(getAllCallIds());
				}
			}, getResources().getString(R.string.CallHistoryClearedMessage), 
					getResources().getString(R.string.GeneralError));
			// The positive runnable is registered before task.run() so it is attached when the
			// task starts.
			task.setPositiveRunnable(new Runnable() {
						
						@Override
						public void run() {
							// Local cleanup happens in order: call events, then missed-call rows,
							// then a refresh request to the mediator.
							EventContentProvider.deleteAll(getContext(), EventContentProvider.createCallsUri(false), true);
							getContext().getContentResolver().delete(MissedCallContentProvider.CONTENT_URI, null, null);
							com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator.instance().refreshCallHistory();
							
						}
					});
			task.run();
		}
	}
	
	/**
	 * synchronized locks on this view, so concurrent id reads from this view run one at a time.
	 */
	private synchronized List<String> getAllCallIds(){
		return com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider.getAllEventIds(getContext(), EventContentProvider.createCallsUri(false));
	}

}
