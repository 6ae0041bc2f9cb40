/*
 * Incoming-call pane that shows the caller and offers reject and take buttons. After inflation it
 * finds its child views, fills the caller label from the mediator's current incoming-call data and
 * wires both buttons. Reject hangs up through the mediator, and take sends the SIP invite OK and
 * opens CallpaneActivity. Both paths close the hosting CallinActivity in a finally block, so the
 * ringtone stops and the activity closes even when the call step throws.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInData;
import com.belmevia.lib.android.friendcaller.c2callclient.SipListener;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;

public class CallinView extends LinearLayout {

	private TextView _labelTitle;
	private Button _buttonReject;
	private Button _buttonTake;
	private TextView _labelCaller;
	@SuppressWarnings("unused")
	private Handler _handler = new Handler();

	public CallinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are looked up only here, because findViewById cannot find them until inflation
		// has finished.
		initChildren();
	}
	
	private void initChildren() {
		_labelTitle = (TextView)findViewById(R.id.view_callpane_header_label_title);
		_labelTitle.setText(getContext().getResources().getString(R.string.CallInPaneLabel));
		_labelCaller = (TextView)findViewById(R.id.view_callin_label_caller);
		_buttonReject = (Button)findViewById(R.id.view_callin_btn_reject);
		_buttonTake = (Button)findViewById(R.id.view_callin_btn_take);
		// Fills the caller label once from whatever incoming call is pending at inflation time.
		update(FriendCallerServiceMediator.instance().getEventListener().getIncomingCallProvider().getData());
		initActionListeners();
	}
	

	
	/**
	 * Null data is ignored. The caller label changes only when the interlocutor is flagged valid;
	 * otherwise it keeps its current text.
	 */
	public void update(CallInData data) {
		if(data != null) {
			if(data.isValid(CallInData.ValidContent.Interlocutor)) {
				_labelCaller.setText(data.getInterlocutor());
			}
		}
	}

	
	private void initActionListeners() {
		_buttonReject.setOnClickListener(new OnClickRejectListener());
		_buttonTake.setOnClickListener(new OnClickTakeListener());
	}
	

	public void reject() {
		try {
			FriendCallerServiceMediator.instance().hangup();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The 2000 ms delay keeps the pane visible briefly after a reject, while the ringtone
			// is stopped at once.
			close(2000);
		}
	}
	
	public void take() {
		try {
			SipListener.getSipHandler().sendInviteOK();
			ActivityExtra.startActivity(getContext().getApplicationContext(), CallpaneActivity.class, true, new Boolean(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Take closes with no delay, since the call pane activity has just been started.
			close();
		}
	}
	
	private void close() {
		close(0);
	}
	
	/**
	 * The context must be a CallinActivity; a view hosted in any other context fails on this cast.
	 */
	private void close(long delayed) {
		((CallinActivity)getContext()).stopRingtone();
		((CallinActivity)getContext()).close(delayed);
	}

	/*
	 * Listeners
	 */
	private class OnClickRejectListener implements OnClickListener  {
		@Override
		public void onClick(View v) {
			reject();
		}
		
	}
	

	private class OnClickTakeListener implements OnClickListener  {
		@Override
		public void onClick(View v) {
			take();
		}
		
	}

}
