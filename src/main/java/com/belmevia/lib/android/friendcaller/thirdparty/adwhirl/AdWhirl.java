/*
 * Singleton that owns one ad banner layout, shared by every activity and moved into whichever
 * ViewGroup asks for it. init sets the ad configuration, registers this object for the
 * finished-initialization notification and starts a guard timer. On that timer an AdWhirlGuardTask
 * compares the time of the last failure with its interval and shows or hides the banner. A failure
 * hides the banner and records the time, and onDataChanged rebuilds the layout in its current
 * parent. _mutex guards replacement of the layout and is exposed so the guard task can lock it;
 * destroy stops the timer and removes the listener.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.adwhirl;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.util.LOG;

import java.util.Timer;

public class AdWhirl 
implements AdWhirlLayout.AdWhirlInterface, IDataChangedListener<Boolean>
{
	private static final AdWhirl __instance = new AdWhirl();

	public static AdWhirl instance()								{return __instance;}	private static final String __appId = "YOUR_ADWHIRL_APP_ID";	
	/**
	 * Stays 0 until the first failure, so the first guard check finds a large difference and makes
	 * an existing banner visible.
	 */
	private long _lastFailure;									// last time an ad failure was reported (absolute time in ms)
	private AdWhirlLayout _adwhirlLayout;						// the ad banner
	private Timer _guardTimer = null;
	private boolean _forceDisabled = false;
	
	private Object _mutex = new Object();

	/**
	 * Any exception is printed and swallowed; if registration throws, startGuardTimer is never
	 * reached.
	 */
	public void init() {
		
		synchronized (_mutex) {
			try { 
				
				// The ad configuration expires after 5 * 60 * 1000 = 300000 ms, that is, five
				// minutes.
				AdWhirlManager.setConfigExpireTimeout(5 * 60 * 1000);			
				AdWhirlTargeting.setAge(23);							
				AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);							
				_adwhirlLayout = null;
				
				FriendCallerServiceMediator
				.instance()
				.getEventListener()
				.getFinishedInitializationProvider()
				.addDataChangedListener(this);

				startGuardTimer();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*-------------- destructor ---------------------*/
	@Override
	protected void finalize() {
		try {
			// Stops the timer and removes the listener when the object is collected; errors are
			// only printed.
			destroy();
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void destroy() {
	  stopGuardTimer();
	  
	  FriendCallerServiceMediator
	  .instance()
	  .getEventListener()
	  .getFinishedInitializationProvider()
	  .removeDataChangedListener(this);
	}
	
	public void stopGuardTimer() {
	  if(_guardTimer != null) {
		  _guardTimer.cancel();
		  _guardTimer = null;
	  }
	}
	
	/**
	 * Cancels any earlier timer so that only one guard runs. The first check is immediate, then
	 * one every 45 s, against a default interval of 40 s: a failure 45 s before a check gives
	 * 45000 > 40000, so the banner becomes visible.
	 */
	public void startGuardTimer() {
		if(_guardTimer != null) {
			_guardTimer.cancel();
		}
		
		_guardTimer = new Timer();
		final AdWhirlGuardTask task = new AdWhirlGuardTask(this);
		
		// check every 45 seconds, how much time have elapsed beyond 
		// the allowed 40 seconds to visible
		_guardTimer.schedule(task, 0, 45 * 1000);
	}
	
	/**
	 * Does nothing while force-disabled and leaves _adwhirlLayout as it is.
	 */
	private void initAdWhirlLayout(Activity context) {
		if(_forceDisabled) {return;}
		
		synchronized (_mutex) {
			_adwhirlLayout = new AdWhirlLayout(context, __appId);	
			
			int width = 320;
			int height = 52;
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();			
			float density = metrics.density;		
		    // Compound assignment truncates to int: at density 1.5 the size becomes 480x78, and at
		    // 1.33 the width 425.6 becomes 425.
		    width *= density;
		    height *= density;
		    
			_adwhirlLayout.setMaxHeight(height);		
			_adwhirlLayout.setMaxWidth(width);
		
			_adwhirlLayout.setAdWhirlInterface(this);	
	    }
	}
	
	/**
	 * The single banner is created if absent, detached from another parent if it has one, then
	 * added unless it is already in this layout; exceptions are printed.
	 */
	public void addAdWhirlLayout(Activity context, ViewGroup layout) {
		try {
			if(_forceDisabled) {return;}
			synchronized (_mutex) {
				if(_adwhirlLayout == null)	{initAdWhirlLayout(context);}
				else if ((_adwhirlLayout.getParent() != layout)) {
					removeAdWhirlLayoutFromParent();
				}
				if(_adwhirlLayout.getParent() != layout){
					layout.addView(_adwhirlLayout);
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when there is no layout, no parent, or a parent that is not a ViewGroup.
	 */
	private void removeAdWhirlLayoutFromParent() {
		
		if(_adwhirlLayout == null) {return;}
		synchronized (_mutex) {
			if(_adwhirlLayout.getParent() == null) {return;}
			if(!(_adwhirlLayout.getParent() instanceof ViewGroup)) {return;}
			try {
				((ViewGroup) _adwhirlLayout.getParent()).removeView(_adwhirlLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	public void setVisibility(int mode) {
		if(_adwhirlLayout != null)
			_adwhirlLayout.setVisibility(mode);
	}
	
	
	/**************** Listeners: AdWhirlInterface *********************/
	@Override
	public void onAdWhirlFailure() {
		LOG.d("AdWhirl SDK", "* * * onAdWhirlFailure()");

		synchronized (_mutex) {
			if(_adwhirlLayout != null) {_adwhirlLayout.setVisibility(View.GONE);}	// hide the adwhirl
		}
		_lastFailure = System.currentTimeMillis();
	}

	@Override
	public void adWhirlGeneric() {
		LOG.d("AdWhirl SDK", "* * * adWhirlGeneric()");
		
	}
	/*******************************************************************/
	
	/********** Property: mutex ********************************/
	public Object getMutex() {return _mutex;}
	/***********************************************************/

	/********** Property: adwhirl layout ******************/
	public AdWhirlLayout getAdWhirlLayout() {return _adwhirlLayout;}
	/******************************************************/
	
	/******** Property: last failure *********************/
	public long getLastFailure() {return _lastFailure;}
	/*****************************************************/
	
	/******** Property: forceDisabled ****************/
	public void forceDisabled(boolean value){
		LOG.d("AdWhirl SDK", "* * * forceDisabled() - " + value);
		
		// Disabling detaches and drops the layout; re-enabling only clears the flag, so the layout
		// is rebuilt on the next addAdWhirlLayout.
		synchronized (_mutex) {
			_forceDisabled = value;
			if(_forceDisabled){
				removeAdWhirlLayoutFromParent();
				_adwhirlLayout = null;				
			}
			
		}
	}
	/*************************************************/
	@Override
	public void onDataChanged(Boolean isReconnected) {
		// The Boolean argument is not read; the layout is rebuilt only while it is attached to a
		// ViewGroup. The new layout is built from the parent's context cast to Activity and is
		// added back to the same parent.
		LOG.d("AdWhirl SDK", "* * * reconnected -> reset layout");
		if(_adwhirlLayout == null) {return;}
		try {
			synchronized (_mutex) {
				if(_adwhirlLayout.getParent() == null) {return;}
				if(!(_adwhirlLayout.getParent() instanceof ViewGroup)) {return;}
				
				ViewGroup parent = (ViewGroup) _adwhirlLayout.getParent();			
				parent.removeView(_adwhirlLayout);
				_adwhirlLayout = null;
				
				Activity context = (Activity) parent.getContext();
				initAdWhirlLayout(context);
				parent.addView(_adwhirlLayout);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		    
	}
	
}
