package com.belmevia.lib.android.friendcaller.thirdparty.adwhirl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belmevia.lib.android.friendcaller.util.LOG;

import java.util.TimerTask;

/**
 * Periodically sets the banner's visibility from the time since the last failure: gone within the
 * interval, visible after it.
 */
public class AdWhirlGuardTask extends TimerTask 
{
	private int _interval; // time in ms after the last failure until the ad is shown again
	private AdWhirl _parent;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	
	/*------------ constructor ----------*/
	public AdWhirlGuardTask(AdWhirl parent) {
		// Default interval is 40 * 1000 = 40000 ms.
		this(parent, 40 * 1000);
	}

	public AdWhirlGuardTask(AdWhirl parent, int interval) {
		_parent = parent;
		_interval = interval;
	}
	
	/**************** Method: run **************************/
	@Override
	public void run() {
		// The timer runs on its own thread, and the banner is a view: it is changed on the UI
		// thread.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				try {					
					
					// Locks the parent's mutex so the banner is not replaced while its visibility is
					// being set.
					synchronized (_parent.getMutex()) {		
						long diff = System.currentTimeMillis() - _parent.getLastFailure();
						LOG.d("AdWhirl SDK", "* * * AdWhirlGuard: " + diff);
						
						if(diff > _interval) {
							LOG.d("AdWhirl SDK", "* * * AdWhirlGuard -> visible");
							_parent.setVisibility(View.VISIBLE);
						} else {
							LOG.d("AdWhirl SDK", "* * * AdWhirlGuard -> gone");
							_parent.setVisibility(View.GONE);
						}
				
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
}
