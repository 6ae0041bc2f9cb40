/*
 * Shows a full-screen lock view that swallows touches while the proximity handler reports that
 * proximity is active. On creation it records the system screen-off timeout and releases the full
 * wake lock. Between onStart and onStop, a listener on the app's proximity handler finishes the
 * activity as soon as proximity is reported inactive. onStop puts things back with the recorded
 * timeout: it disables the keyguard, reacquires the full wake lock, schedules ClearAllReceiver,
 * writes the timeout back to system settings, and then unregisters the listener.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.broadcast.ClearAllReceiver;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.extra.KeyguardExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

public class LockActivity extends Activity {
	private int _oldScreenTimeout;
	/**
	 * A single listener instance is created with the activity, so the same object is added in
	 * onStart and removed in onStop.
	 */
	private ProximityEventListener _listener = new ProximityEventListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onTouchEvent consuming every event keeps touches from acting while this screen is shown.
		super.getWindow().addFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN |
			    WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
			    );
		
        this.setContentView(R.layout.view_lock);
        
        // Falls back to 60 * 1000 = 60000 ms when the setting is missing; this value is what
        // onStop restores.
        _oldScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60 * 1000);
       
        WakeLockExtra.instance().releaseFull(); 
       
	}

	@Override
	protected void onStart() {

		// Paired with removeListener in onStop, so proximity events reach this activity only while
		// it is started.
		FriendCallerApp.getProximityHandler().addListener(_listener);
		super.onStart();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	protected void onStop() {	
		// The recorded timeout drives the wake lock, the ClearAllReceiver cancel, and the restored
		// SCREEN_OFF_TIMEOUT setting, all in this order before the listener is removed.
		KeyguardExtra.disableKeyguard(FriendCallerApp.getAppContext());
		WakeLockExtra.instance().acquireFull(getOldScreenTimeout());
		ClearAllReceiver.setCancel(FriendCallerApp.getAppContext(), getOldScreenTimeout());
		Settings.System.putInt(FriendCallerApp.getAppContext().getContentResolver(), 
				Settings.System.SCREEN_OFF_TIMEOUT, getOldScreenTimeout());		

		Ln.d("fc_tmp", "*** Old timeout: %d", getOldScreenTimeout());
		FriendCallerApp.getProximityHandler().removeListener(_listener);
		super.onStop();
	}
	
	public int getOldScreenTimeout() {
		return _oldScreenTimeout;
	}

	/*************************************************************************
	 *	Class ProximityEventListener
	 *************************************************************************/
	private static class ProximityEventListener implements OnEventListener<Boolean> {
		/************************************************************************
		 * Members
		 ************************************************************************/
		private LockActivity _parent = null;

		// ///////////////////////////////////////////////////////////////////////////
		// Construction
		// ///////////////////////////////////////////////////////////////////////////
		/**
		 * Constructor
		 * 
		 * @param parent
		 */
		public ProximityEventListener(LockActivity parent) {
			Ln.d("fc_tmp", "----- Create Listener");
			_parent = parent;
		}

		@Override
		public synchronized void onEvent(Boolean isActive) {
			// A null value is treated like false, so any value other than true closes the lock
			// screen.
			if(isActive == null || !isActive){				
				_parent.finish();
			}
		}
		
		@Override
		protected synchronized void finalize() throws Throwable {
			Ln.d("fc_tmp", "----- Destroy Listener");
			_parent = null;
		}

	}
}
