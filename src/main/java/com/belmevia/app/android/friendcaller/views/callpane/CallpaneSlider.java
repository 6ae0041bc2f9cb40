/*
 * Sliding drawer that shows the running call: callee, status, duration and credits, plus a DTMF
 * button and a hang-up button. After inflation it finds its children, attaches click listeners and
 * hides the debug checkbox. update copies only the fields a CallpaneData marks valid, and sets
 * text only when it differs from what is shown. Key handling consumes a back press and logs it
 * instead of passing it on. The DTMF pad is built on the first click and reused, and closeDtmfPad
 * dismisses it when it is showing.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneData;
import com.belmevia.app.android.friendcaller.views.dtmf.ViewDtmf;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Timespan;

public class CallpaneSlider extends SlidingDrawer implements CompileTimeCondition {
	private CallPane 	_parent;
	private Button 		_buttonDtmf;
	private TextView 	_labelCallee;
	private TextView 	_labelStatus;
	private TextView 	_labelDuration;
	private TextView 	_labelCredits;
	private Button		_buttonHangup;
	private CheckBox _cbDebugAEC;
	
	public CallpaneSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation so every findViewById in initChildren resolves to an inflated
		// child.
		initChildren();
	}
	
	private void initChildren() {
		_buttonDtmf = (Button)findViewById(R.id.view_callbar_button_dtmf);
		_labelCallee = (TextView)findViewById(R.id.view_callbar_label_callee);
		_labelStatus = (TextView)findViewById(R.id.view_callbar_info_label_status);
		_labelDuration = (TextView)findViewById(R.id.view_callbar_info_label_duration);
		_labelCredits = (TextView)findViewById(R.id.view_callbar_info_label_credits);
		_buttonHangup = (Button)findViewById(R.id.view_callbar_btn_hang_up);
		// Listeners are attached only after both buttons have been looked up, because they are set
		// directly on those fields.
		initActionListeners();
		initDebugViews();
	}
	
	private void initDebugViews() {
		_cbDebugAEC = (CheckBox)findViewById(R.id.view_callbar_debug_cb_aec);
		// The AEC debug checkbox is always hidden.
		_cbDebugAEC.setVisibility(View.GONE);
		_cbDebugAEC = null;
	}

	private void initActionListeners() {
		_buttonDtmf.setOnClickListener(new OnDtmfClickedListener());
		_buttonHangup.setOnClickListener(new OnClickHangupListener());
	}

	public void setParent(CallPane parent) {
		
	}
	
	public void showCredits(boolean show) {
		// Labels stay null until onFinishInflate runs, so this check makes calls made before
		// inflation do nothing.
		if(_labelCredits != null)
			_labelCredits.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Null data does nothing. Each label is touched only when its field is flagged valid and the
	 * label exists, so a partial update leaves the other labels unchanged.
	 */
	public void update(CallpaneData data) {
		if(data != null) {
			// Lowers the priority of whichever thread calls update while it runs, and restores the
			// previous priority before it returns.
			int previousPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			if(data.isValid(CallpaneData.ValidContent.Credits) && _labelCredits != null) {
				// Skips setText when the credits text is already shown, which avoids redundant
				// view updates on frequent refreshes.
				if(data.getCredits() != null && !_labelCredits.getText().equals(data.getCredits()))
					_labelCredits.setText(data.getCredits());
			}
			
			if(data.isValid(CallpaneData.ValidContent.Interlocutor) && _labelCallee != null) {
				String callee = data.getInterlocutor();
				if(callee != null && !callee.equals(_labelCallee.getText())) {
					_labelCallee.setText(callee);
					// A callee such as "+123" shows the DTMF button, while "alice" hides it.
					// Visibility changes only when the callee text itself changes.
					int newVisibillity = callee.startsWith("+") ? View.VISIBLE : View.GONE;
					_buttonDtmf.setVisibility(newVisibillity);
				}
			}
			
			if(data.isValid(CallpaneData.ValidContent.Status) && _labelStatus != null) {
				if(data.getStatus() != null) {
					String status = data.getStatus().toString();
					// The status text is compared by its string form, so an equal status leaves
					// the label alone.
					if(status != null && !status.equals(_labelStatus.getText())) {
						_labelStatus.setText(data.getStatus().toString());
					}
				}
			}
			
			if(data.isValid(CallpaneData.ValidContent.Duration) && _labelDuration != null) {
				// The raw duration is wrapped in a Timespan and formatted with toString(false).
				// The label is rewritten only when that formatted string changes.
				Timespan span = new Timespan(data.getDuration());
				String durString = span.toString(false);
				if(!durString.equals(_labelDuration.getText())) {
					_labelDuration.setText(durString);
				}
			}
			// Restores the caller's thread priority saved at the start of update.
			android.os.Process.setThreadPriority(previousPriority);
		}
	}
	
	public void setStatus(CallStatus status) {
		// Unlike update, this method has no null checks, so it requires a non-null status and an
		// inflated view.
		_labelStatus.setText(status.toString());
	}
	
	private void hangup() {
		assert _parent != null;
	}
	
	/*
	 * View
	 */
	
	boolean _isTrackingBackButton = false;

	/**
	 * The first back press (repeat count 0) is consumed and starts tracking. A repeated back press
	 * falls through to the default branch, which clears tracking and hands the event to the
	 * drawer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getRepeatCount() == 0) {
				_isTrackingBackButton = true;
				result = true;
				break;
			}
			// repeated back presses are passed on like any other key
		default:
			_isTrackingBackButton = false;
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
   		boolean result = true;
   		// While a back press is being tracked, a back or home key-up is consumed and routed to
   		// handleBackPressed, so that press never reaches the drawer. Any other key-up goes to the
   		// drawer unchanged.
   		if(_isTrackingBackButton) {
   			switch(keyCode) {
   			case KeyEvent.KEYCODE_BACK:
   			case KeyEvent.KEYCODE_HOME:
				_isTrackingBackButton = false;
				handleBackPressed();
				result = true;
				break;
   			default:
   				result = super.onKeyUp(keyCode, event);
   				break;
   			}
   		}
   		else
   			result = super.onKeyUp(keyCode, event);
        return result;
    }
    
	/*
	 * EventHandlers
	 */

	/**
	 * DtmfPad data
	 */
	private ViewDtmf _dtmfPad = null;
    private void handleDtmfClicked() {
		try {
			// The pad is created on the first click only and then shown again on later clicks. Any
			// failure while building or showing it is printed rather than thrown.
			if(_dtmfPad == null) {
				_dtmfPad = new ViewDtmf(getContext());
			}
			_dtmfPad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public boolean closeDtmfPad() {
    	boolean result = false;
    	// Returns true only when a pad exists and was showing at the time of the call, in which
    	// case it is dismissed. In every other case the method returns false.
    	if(_dtmfPad == null)
    		result = false;
    	else if(_dtmfPad.isShowing()) {
    		_dtmfPad.dismiss();
    		result = true;
    	}

    	return result;
    }
    
    private void handleBackPressed() {
    	// Back and home presses on the call pane only produce this log line and trigger no other
    	// action.
    	LOG.d("tmp", "Callpane:\u00a0Back or Home was pressed - ignore");
    }

	private class OnDtmfClickedListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			handleDtmfClicked();			
		}
		
	}
	
	private class OnClickHangupListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			hangup();
		}
	
	}
}
