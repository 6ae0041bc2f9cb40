/*
 * Incoming-call screen: it picks an audio or video layout from the ActivityData extra, starts
 * vibration and the ringtone, and registers itself as listener on the incoming-call provider. When
 * the provider reports a hangup, ringing stops, the screen finishes and, unless setRejected was
 * called, a missed call is stored with the caller's contact names. A static flag tracks visibility
 * between onResume and onPause for other code to query. onDestroy stops ringing and unregisters
 * the listener.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInData;
import com.belmevia.app.android.friendcaller.views.callpane.CallinVideoView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.androidlog.Ln;

public class CallinActivity extends BaseActivity implements IDataChangedListener<CallInData> {
	/**
	 * Extra passed to this activity: isVideoCall chooses the layout and callerId names the caller
	 * for the missed-call record.
	 */
	public static class ActivityData {
		public boolean isVideoCall;
		public String callerId;
		@Override
		public String toString() {
			return "IsVideoCall: " + isVideoCall + "; callerId: " + callerId;
		}
	}
	
	/**
	 * Static, so it reflects whichever instance was last resumed or paused.
	 */
	private static boolean __isVisible = false;
	private static boolean __wasLastCallDelayed = false;
	
	private ActivityData _data;
	private CallinVideoView _view;
	private Ringtone _ringtone;
	Vibrator _vibrator;
	
	/**
	 * Android pattern: wait 300 ms, vibrate 200 ms, wait 300 ms; with repeat index 0 it loops
	 * until cancelled.
	 */
	private final long[] _vibrationPattern = { 300, 200, 300};
	private final Handler _handler = new Handler();
	
	private boolean _isRejected = false;
	/**
	 * Starts true and stays so unless setRejected is called, which clears it whatever value is
	 * passed.
	 */
	private boolean _isMissed = true;
	
	

	public static boolean isVisible() {
		return __isVisible;
	}
	
	public static boolean wasLastCallDelayed() {
		return __wasLastCallDelayed;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extra-large screens may rotate freely; all others are held in portrait.
		if(DeviceExtra.isXlargeScreen(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		int layoutRef = R.layout.view_callin_audio;
		
		Object data = getExtraData();
		Ln.x("fc_tmp", "CallinData: %s", data);
		// A missing or differently typed extra leaves _data null and keeps the audio layout; the
		// missed-call path later reads _data.callerId, so it needs this extra.
		if(data != null &&
				data instanceof ActivityData) { 
			_data = (ActivityData)data;
			if(_data.isVideoCall)
				layoutRef =  R.layout.view_callin_video;
			else
				layoutRef = R.layout.view_callin_audio;
		}

		_view = (CallinVideoView) getLayoutInflater().inflate(layoutRef, null);
		
		setContentView(_view);
		
		_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// A failure here is printed and ignored, leaving the screen without hangup updates.
		try {
			FriendCallerServiceMediator.instance().
			getEventListener().
			getIncomingCallProvider().
			addDataChangedListener(this);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		

		playRingtone();	
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		__isVisible = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_isRejected = false;
		__isVisible = true;
	}

	/**
	 * Finishes on the main thread after the given number of milliseconds; 0 finishes on the next
	 * pass of the message loop.
	 */
	public void close(long delayed) {
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, delayed);
	}
	
	/**
	 * Synchronized with stopRingtone because both read and clear _ringtone.
	 */
	private synchronized void playRingtone() {
		try {
			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			int ringerMode = am.getRingerMode();// 2 = Normal / 1 = vibrate / 0 = mute
			boolean doVibrate = DeviceExtra.isVibrateActive(this, AudioManager.STREAM_VOICE_CALL);
			
			// Vibration is decided separately from the ringer mode, so it can run in any mode.
			if(doVibrate) 
				_vibrator.vibrate(_vibrationPattern, 0);

			// Sound plays only in normal ringer mode; vibrate and silent modes stay quiet.
			if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				String ringtoneUri = getRingtoneUri(); 
				_ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
				if(_ringtone != null)
					_ringtone.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to the system default ringtone URI when the preference is unset or reading it
	 * throws.
	 */
	private String getRingtoneUri() {
		String defUri = "content://settings/system/ringtone";
		String ret = defUri;
		try {
			ret = PreferenceExtra.getString(this, R.string.key_ringtoneCall, defUri);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public void setRejected(boolean value) {
		this._isRejected = value;
		_isMissed = false;
	}
	
	public synchronized void stopRingtone() {
		if(_ringtone != null) {
			_ringtone.stop();
			_ringtone = null;
		}
		
		if(_vibrator != null)
			_vibrator.cancel();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into a rejection through the view instead of closing the
		// screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			_view.reject(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Just let the UI die ... do nothing
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}	
	
	@Override
	protected void onDestroy() {
		// Ringing stops before unregistering, so it ends even if unregistering throws.
		stopRingtone();		
		try {
			FriendCallerServiceMediator.instance().
			getEventListener().
			getIncomingCallProvider().
			removeDataChangedListener(this);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onDataChanged(CallInData data) {

		try {
			// Updates without a valid status are ignored.
			if(data != null && data.isValid(CallInData.ValidContent.Status)) {  
				Ln.d("fc_tmp", "Incoming call status: %s", data.getStatus());
					
				if(data.getStatus() == CallStatus.Hungup) {
					Ln.d("fc_tmp", "Incoming call: hungup");
					stopRingtone();
					// finish only schedules the close, so the missed-call code below still runs.
					finish();
					
					if(_isMissed) {
						long time = Providers.getCallbarProvider().getTime();
						Ln.x("fc_tmp", "Set missed event: %s / %d", _data.callerId, time);

						ContactData contact = ContactContentProvider.getContactDataById(this, 
								ContactContentProvider.CONTENT_URI_FRIENDS, _data.callerId);
						
						// Unknown callers are stored with their id as the first name and no
						// surname or e-mail.
						if(contact == null)
							MissedCallContentProvider.insert(this, _data.callerId, _data.callerId, null, null, time);
						else
							MissedCallContentProvider.insert(this, 
									_data.callerId, 
									contact.firstname, 
									contact.name, 
									contact.eMail, 
									time);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
