/*
 * Tracks whether an activity of the app is in the foreground and ties the guard services to that:
 * showing an activity starts them through FriendCallerServiceManager, and hiding one stops them.
 * When the app returns after more than a second away, a background thread re-registers SIP where
 * the screen calls for it and reloads friends, credit, call history and message history. This is
 * skipped while a call screen is in front or a refresh is already running.
 */
package com.belmevia.app.android.friendcaller.app;

import com.belmevia.app.android.friendcaller.activities.BaseTabActivity;
import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.activities.OnlineSensitiveBaseActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.androidlog.Ln;

public class VisibilityManager {
	
	private static VisibilityManager __instance = new VisibilityManager();

	private boolean _isVisible = false;
	/**
	 * Time in milliseconds when the app was last hidden; it is 0 until then, so the first time an
	 * activity is shown triggers no refresh.
	 */
	private long _lastNotVisibleTime = 0;
	private Class _visibleClass = null;
	/**
	 * True while a RefreshAppDataThread runs; blockRefreshing uses it to skip a second refresh.
	 */
	private final SimpleLock _refreshAppDataLock = new SimpleLock();

	public static VisibilityManager instance(){
		return __instance;
	}
	
	public boolean isVisible() {
		return _isVisible;
	}

	@SuppressWarnings("rawtypes")
	public void setVisible(final Class cls, boolean bVisible) {
		// Must run before _isVisible is updated, because it tests the previous value to detect a
		// switch from hidden to visible.
		handleAppToForeground(cls, bVisible);
		_isVisible = bVisible;
		if(_isVisible){
			_visibleClass = cls;
			
			//
			// check if all services already running.
			//
			FriendCallerServiceManager.instance().startServices(FriendCallerApp.getAppContext());
		}
		else{
			_lastNotVisibleTime = System.currentTimeMillis();
			
			//
			// check if all services stopped...
			//
			FriendCallerServiceManager.instance().stopServices();

		}
		
		
		
		Ln.d("fc_tmp", "FriendCaller in foreground: %b - %s", _isVisible, _visibleClass);
	}
	
	
	@SuppressWarnings("rawtypes")
	private void handleAppToForeground(final Class cls, boolean bVisible) {
		// For example, hidden at 10000 ms and shown at 11500 ms gives 1500 > 1000, so data is
		// refreshed; shown at 11000 ms gives exactly 1000 and no refresh.
		if(!_isVisible && bVisible && _lastNotVisibleTime > 0 && (System.currentTimeMillis() - _lastNotVisibleTime) > 1000){
			Ln.d("fc_tmp", "FriendCaller comes to foreground... %s", cls);
			refreshApplicationData(cls);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private boolean blockRefreshing(final Class cls){
		// Call-in and call-pane screens, including their subclasses, never trigger a refresh.
		return (cls == null ||
				_refreshAppDataLock.isTrue() ||
				CallinActivity.class.isAssignableFrom(cls) ||
				CallpaneActivity.class.isAssignableFrom(cls)); 
	}
	
	@SuppressWarnings("rawtypes")
	private void refreshApplicationData(final Class cls){
		if(blockRefreshing(cls)){
			Ln.d("fc_tmp", "VisibilityManager - Block refershing! - lock: %b; class: %s", _refreshAppDataLock.isTrue(), cls);
			return;
		}
		
		if(cls == null){
			return;
		}
	
		//
		// refresh in a background thread.
		//
		new RefreshAppDataThread(cls).start();
	}

	private class RefreshAppDataThread extends Thread{
		
		private final Class _visibleClass;
		
		@SuppressWarnings("rawtypes")
		public RefreshAppDataThread(final Class cls) {
			super();
			_visibleClass = cls;
		}

		@Override
		public void run(){
			try{
				
				_refreshAppDataLock.setValue(true);

				// SIP re-registration happens only for the main, startup, tab and online-sensitive
				// screens; the four data refreshes below run for every class that was not blocked.
				if (_visibleClass != null 
						&& (MainActivity.class.isAssignableFrom(_visibleClass) ||
								StartupActivity.class.isAssignableFrom(_visibleClass) || 
								BaseTabActivity.class.isAssignableFrom(_visibleClass) || 
								OnlineSensitiveBaseActivity.class.isAssignableFrom(_visibleClass))) {
					Ln.d("fc_tmp", "FriendCaller register after being back in front.... %s", _visibleClass);

					if (SipMediator.getSipHandler() != null) {
						SipMediator.getSipHandler().register(
								RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL,
								false);
					}
				}

				FriendCallerServiceMediator.instance().refreshFriends();
				FriendCallerServiceMediator.instance().refreshUserCredit();
				FriendCallerServiceMediator.instance().refreshCallHistory();
				FriendCallerServiceMediator.instance().refreshMSGHistory();
				
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				// Cleared in finally so a failed refresh does not block all later ones.
				_refreshAppDataLock.setValue(false);
			}
		
		}
	}

}
