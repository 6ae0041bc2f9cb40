/*
 * Shows the call-me link text and whether it is active, and sends checkbox changes to the service.
 * setData stores the link and, unless asked not to, posts refresh to _handler, which fills the
 * text, checkbox and text colour and shows a toast. A user change of the checkbox runs a
 * LongBlockingTask that calls setCallmeLinkActive. Its positive runnable re-reads the link, stores
 * it in the profile, calls setData again and notifies profile observers. _handleNextActivateChange
 * keeps the listener from reacting to checks made by refresh.
 */
package com.belmevia.app.android.friendcaller.views.callmelink;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

public class ViewContentCallmeLink extends BaseContent {
	
	private CheckBox _cbActivate;
	private EditText _editCallMeLink;
	private CallMeLink _data;
	/**
	 * This flag is true except during refresh's setChecked call. setChecked fires the listener
	 * synchronously, so the flag is cleared just before that call and set again right after it.
	 */
	private boolean _handleNextActivateChange = true;
	/**
	 * A Handler built with no arguments binds to the constructing thread's Looper. refresh posts
	 * its view work here, so setData can be called from the task's callback thread.
	 */
	private final Handler _handler = new Handler();
	
	
	

	public ViewContentCallmeLink(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	private void initChildren(){
		_editCallMeLink = (EditText) findViewById(R.id.content_callmelink_edit_link);
		_cbActivate = (CheckBox) findViewById(R.id.content_callmelink_check_activate);
		
		initActionListeners();
	}
	
	private void initActionListeners(){		
		_cbActivate.setOnCheckedChangeListener(new OnActivateCheckChangedListener());
	}
	

	@Override
	protected void onFinishInflate() {		
		initChildren();
		super.onFinishInflate();
	}
	
	
	
	
	/**
	 * With doRefresh false, the data is stored but the views keep showing the previous link until
	 * a later refresh.
	 */
	public void setData(CallMeLink data, boolean doRefresh){
		_data = data;
		if(doRefresh){
			refresh();
		}
	}
	
	public void setData(CallMeLink data){
		setData(data, true);
	}
	
	private void refresh(){
		// With no data, refresh leaves the views unchanged. assert(false) only throws when
		// assertions are enabled.
		if(_data == null){
			assert(false);
			return;
		}
		
		
		_handler.post(new Runnable() {
			public void run() {
				// _data is read when the runnable executes, not when it is posted. If setData is
				// called twice before either post runs, both runs show the second link.
				String link = _data.getLink();
				
				_editCallMeLink.setText(StringExtra.toNiceString(link));;
				_handleNextActivateChange = false;
				_cbActivate.setChecked(_data.isActive());
				_handleNextActivateChange = true;
				refreshLinkTextColor();
				
				// The toast appears on every refresh, including the first display, not only after
				// a user change.
				showActivateToast();

			}
		});
		
		
		
	
	}
	
	private void showActivateToast(){
		if(_data != null){
			String s = (_data.isActive()) ? getContext().getString(R.string.CallmeLinkActivated) 
					: getContext().getString(R.string.CallmeLinkDeactivated);
			Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void refreshLinkTextColor(){
		if(_data.isActive()){
			_editCallMeLink.setTextColor(getContext().getResources().getColor(R.color.std_edittext_color));
		}
		else{
			_editCallMeLink.setTextColor(getContext().getResources().getColor(R.color.std_edittext_color_disabled));

		}
	}
	
	public void close(){
		((Activity)getContext()).finish();
	}
	
	private class OnActivateCheckChangedListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public synchronized void onCheckedChanged(CompoundButton button, final boolean isChecked) {			
			// The check that refresh() sets shows the server's state and is not sent back.
			if(!_handleNextActivateChange)
				return;
			
			IRunnableWithResult taskRunnable = new IRunnableWithResult() {
				
				@Override
				public boolean run() {
					// isChecked is the checkbox's new state, so the requested state matches what
					// the user just set.
					return FriendCallerServiceMediator.instance().setCallmeLinkActive(isChecked);
				}
				
				@Override
				public int getResultCode() {
					return 0;
				}
			};
			
			
			LongBlockingTask task = new LongBlockingTask(getContext(), taskRunnable, null, getContext().getString(R.string.GeneralError));
			task.setPositiveRunnable(new Runnable() {
				
				@Override
				public void run() {
					// After a successful change, the link is re-read from the service and stored
					// in the profile. The view is refreshed and profile observers are notified.
					// Exceptions are printed and an error is shown; the view keeps its old state.
					try{
						CallMeLink link = (CallMeLink) FriendCallerServiceMediator.instance().getCallmeLink();
						// A null link throws here; the exception is handled by the catch below,
						// which shows the error toast.
						Ln.d("fc_tmp", "CallmeLink: %s - %b", link.getLink(), link.isActive());
						Profile p = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData();
						// With no profile, neither the view nor the observers are updated, and no
						// error is shown.
						if(p != null){
							p.setCallMeLink(link);
							// setData refreshes through _handler, so the views are changed on the
							// handler's thread whichever thread this runnable runs on.
							setData(p.getCallMeLink());
							FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().notifyExternalChange();							
						}
					}catch(Exception e){
						e.printStackTrace();
						_handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			
			task.run();
			
				
		}
		
	}

}
