/*
 * Builds the incoming-call screen and handles reject, take-audio and take-video. After inflation,
 * initChildren finds the child views. It fills the caller label and starts a picture load from the
 * incoming-call provider's data, then attaches listeners and calls the initValues hook. Rejecting
 * marks the CallinActivity rejected, hangs up and closes with a delay of 2000. Taking a call marks
 * it not rejected and sends an invite OK; on success it starts CallpaneActivity with the caller's
 * id and label, and on failure it asks the mediator to reconnect. Either way the screen then
 * closes with no delay. The picture is looked up on a worker thread, and the loaded bitmap is
 * posted to _handler.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInData;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.androidlog.Ln;

/**
 * Implements the incoming call screen
 */
public class CallinVideoView extends LinearLayout implements  BitmapManager.IBitmapListener {


	// Child views
	private TextView 					_labelCaller;
	private ImageView					_pictureView;

	private Button						_buttonReject;
	private Button						_buttonTakeAudio;
	private Button						_buttonTakeVideo;
	
	/**
	 * _userid is set by update and sent to CallpaneActivity as the "fc_extra_userid" extra. It
	 * stays null if update never received valid interlocutor data.
	 */
	private String						_userid;
	
	/**
	 * _handler is bound to the constructing thread. onRemoteBitmapLoaded posts here, so the
	 * ImageView is changed on that thread.
	 */
	private final Handler				_handler = new Handler();
	

	public CallinVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}
	
	private void initChildren(){
		_labelCaller = (TextView) findViewById(R.id.view_callin_label_caller);
		_pictureView = (ImageView) findViewById(R.id.view_callin_picture_caller);		
		_buttonReject = (Button) findViewById(R.id.view_callin_btn_reject);
		_buttonTakeAudio = (Button) findViewById(R.id.view_callin_btn_take_audio);
		_buttonTakeVideo = (Button) findViewById(R.id.view_callin_btn_take_video);
		
		
		// Every step after the view lookups shares this try. If update throws, for example, no
		// listeners are attached and initValues is not called.
		try{
			// With no provider, the caller label keeps its layout text and no picture is loaded.
			if(Providers.getIncomingCallProvider() != null){
				update(Providers.getIncomingCallProvider().getData());
			}	
			initActionListeners();
			initValues();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
	}
	
	/**
	 * initValues is a hook for subclasses. It runs after the listeners are attached.
	 */
	protected void initValues(){
	}
	
	private void initActionListeners(){
		_buttonReject.setOnClickListener(new OnClickRejectListener());
		_buttonTakeAudio.setOnClickListener(new OnClickTakeAudioListener());
		// The video button is optional in the layout. The reject and audio buttons are used
		// without a null check.
		if(_buttonTakeVideo != null){
			_buttonTakeVideo.setOnClickListener(new OnClickTakeVideoListener());
		}
	 }
	
	public void update(final CallInData data){
		// Data without a valid interlocutor is ignored, so the label and _userid keep their
		// earlier values.
		if(data != null
		&& data.isValid(CallInData.ValidContent.Interlocutor)){
			// The label shows the number as resolved by PhoneNumberCache, and takeAudio and
			// takeVideo later send this same text as the caller.
			String caller = PhoneNumberCache.instance().resolveNumber(data.getInterlocutor());
			_labelCaller.setText(caller);
			_userid = data.getInterlocutorId();
			loadPicture(_userid);
		}
	}	
	
	/**
	 * Reject call
	 */
	public void reject(final boolean checkDelayed){
				
		// The rejected flag is set before the hangup, so the activity is already marked rejected
		// by the time the call ends.
		try{
			((CallinActivity)getContext()).setRejected(true);
			com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator.instance().hangup();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// This runs in finally, so the screen closes even when the hangup throws. The delay of
			// 2000 here compares with 0 when a call is taken.
			close(2000);
		}
	}
	

	public void takeAudio(){
		takeAudio(false);
	}
	
	public void takeAudio(final boolean checkDelayed){
		try{
			((CallinActivity)getContext()).setRejected(false);
			// sendInviteOK receives false here and true in takeVideo.
			boolean success = SipMediator.getSipHandler().sendInviteOK(false);
			if(success){
				String caller = _labelCaller.getText().toString();
				Intent intent = new Intent(FriendCallerApp.getAppContext(), CallpaneActivity.class);
				intent.putExtra("fc_extra_userid", _userid);
				intent.putExtra("fc_extra_user", caller);
				intent.setAction(Intent.ACTION_VIEW);
				// An activity started from the application context, rather than from an Activity,
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				FriendCallerApp.getAppContext().startActivity(intent);
			}
			else{
				Ln.e("fc_error", "* * * Error: sendInviteOk failed -> reconnect");
				// After a failed invite OK, no call screen is started, but the finally block still
				// closes this screen.
				FriendCallerServiceMediator.instance().reconnect();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Even with this return, the finally block runs, so close() still happens after an
			// exception.
			return;
		}finally{
			close();
		}
	}
	
	public void takeVideo(){
		takeVideo(false);
	}
	
	public void takeVideo(final boolean checkDelayed){
		try{
			((CallinActivity)getContext()).setRejected(false);
			boolean success = SipMediator.getSipHandler().sendInviteOK(true);
			if(success){
				String caller = _labelCaller.getText().toString();
				Intent intent = new Intent(FriendCallerApp.getAppContext(), CallpaneActivity.class);
				intent.putExtra("fc_extra_userid", _userid);
				intent.putExtra("fc_extra_user", caller);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				FriendCallerApp.getAppContext().startActivity(intent);
				// The video-take event is only recorded after a successful invite OK and activity
				// start.
				Flurry.onEvent(FlurryEventType.VideoCallTake);

			}
			else{
				Ln.e("fc_error", "* * * Error: sendInviteOk failed -> reconnect");
				FriendCallerServiceMediator.instance().reconnect();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			close();
		}
	}
	

	/**
	 * close callin activity
	 */
	private void close(){
		close(0);
	}
	
	/**
	 * The ringtone is stopped before the activity is asked to close, whatever the delay.
	 */
	private void close(long delayed){
		((CallinActivity)getContext()).stopRingtone();
		((CallinActivity)getContext()).close(delayed);
	}
	


	/**
	 * Implementation of click listener to handle reject button click
	 */
	private class OnClickRejectListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Each listener passes true, while the no-argument takeAudio and takeVideo pass false.
			reject(true);
		}
		
	}
	
	
	

	/**
	 * Implementation of click listener to handle take audio button click
	 */
	private class OnClickTakeAudioListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			takeAudio(true);
		}
		
	}

	
	private class OnClickTakeVideoListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			takeVideo(true);
		}
		
	}

	

	/**
	 * These getters give subclasses access to the buttons found in initChildren.
	 */
	protected Button getButtonReject(){
		return _buttonReject;
	}
	
	protected Button getButtonTakeAudio(){
		return _buttonTakeAudio;
	}
	
	protected Button getButtonTakeVideo(){
		return _buttonTakeVideo;
	}

	private void loadPicture(final String userid) { 
		
		Ln.d("fc_tmp", "CallpaneView.loadPicture() - useid: %s", userid);
		
		// A null or empty id skips the lookup, so the picture view keeps its layout state.
		if(StringExtra.isNullOrEmpty(userid)){
			return;
		}
		
		(new Thread(){
			
			@Override
			public void run() {
				try{
					
					// The content-provider query runs on this worker thread instead of the view's
					// thread.
					ContactData data = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, userid);
					if(data != null){
						String pictureUrl = ContactExtra.getPictureUrl(data, true);
						// Passing this as the listener routes the result to onRemoteBitmapLoaded;
						// the contact data is passed along with the URL.
						BitmapManager.instance().getRemoteBitmap(
								pictureUrl, 
								CallinVideoView.this,
								data
								);
					}
				
			
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
			}
		}).start();
	}

	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		
		Ln.d("fc_tmp", "CallpaneView.onRemoteBitmapLoaded() - url: %s", url);
		
		// A null bitmap is ignored, so the picture view is not changed.
		if(bitmap != null){
			_handler.post(new Runnable() {
								
				@Override
				public void run() {
					// The picture view is made visible only once a bitmap has actually arrived.
					_pictureView.setVisibility(View.VISIBLE);
					_pictureView.setImageBitmap(bitmap);								
				}
			});
		}
		
	
	}

	
}
