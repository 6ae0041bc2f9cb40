/*
 * Tab screens share this back-button behaviour: when the logout-on-exit preference is off, back
 * simply finishes the activity, and when it is on, a first press shows a hint and only a second
 * press within the window closes the whole app. A shared timer resets the press count, and
 * lifecycle callbacks reset it whenever the screen resumes or pauses. Pausing any tab also empties
 * the shared bitmap cache.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapCache;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseTabActivity extends OnlineSensitiveBaseActivity {
	
	/**
	 * Length of the window in milliseconds; a second press 1500 ms or more after the first starts
	 * counting again from zero.
	 */
	private static int __elapsingDuration = 1500; /* How long till a second press is expected */
	/**
	 * Volatile because the timer thread resets it while back presses update it on the UI thread.
	 */
	private volatile int _backPressedCount = 0;
	private Timer _trackTimer = new Timer();
	
	@Override
	protected void onBackButtonPressed() {
		boolean logoutOnExit = PreferenceExtra.getBoolean(this, getResources().getString(R.string.key_logoutOnExit), 
				false);
		if (!logoutOnExit) {
			finish();
		} else {
			// Example: press one sets 1, shows the toast and schedules a reset; press two within
			// 1.5 s sets 2 and closes the app.
			_backPressedCount++;
			if (_backPressedCount == 2) {
				FriendCallerApp.close(this);
			} else {
				Toast.makeText(this, 
				   getResources().getString(R.string.BaseTabActivityPressBackAgain),
				   Toast.LENGTH_SHORT).show();
				_trackTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						_backPressedCount = 0;					
					}
				}, __elapsingDuration);
			}
		}		
	}
	
	@Override
	protected void resetBackPressedTrack() {
		super.resetBackPressedTrack();
		
		_backPressedCount = 0;
	}
	
	@Override
	protected boolean ignoreBackPressedHandling() {
		/* TODO: Bad idea but works. In case this is not the MainActivity,
		 * back press handling is ignored.
		 */
		return !MainActivity.isVisible();
	}	
	
    @Override
    protected void onResume() {
    	// Resetting first means a press made before leaving the screen never combines with one
    	// made after returning.
    	resetBackPressedTrack();
    	
    	if(getView() != null) {
    		getView().adoptAddWhirlView();
    	}    	
    	
        super.onResume();
    }

	@Override
	protected void onPause() {
		resetBackPressedTrack();
		
		// Dropping cached bitmaps here frees memory while the tab is not shown.
		BitmapCache.instance().clear();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Once cancelled, this timer accepts no further tasks.
		_trackTimer.cancel();

		super.onDestroy();
	}
}
