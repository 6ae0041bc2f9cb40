/*
 * Brings up the FriendCaller background service, logs the user in, and starts or stops the helper
 * guards around that session, all through one shared instance. start() binds the service and
 * blocks until onConnected releases _waitForConnectionLock. login() calls start() when needed,
 * sends the login through FriendCallerServiceMediator, and then blocks until
 * OnInitializationFinished releases _waitForLoginLock. Only after that wait succeeds does it
 * register with GCM and optionally call startServices(). start(), stop(), login() and the
 * auto-login methods share this object's monitor, so only one of them runs at a time.
 */
package com.belmevia.app.android.friendcaller.app;

import android.content.Context;

import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.broadcast.SessionGuard;
import com.belmevia.app.android.friendcaller.broadcast.WifiConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IServiceListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallinHandler;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirl;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GcmManager;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class FriendCallerServiceManager
	implements	IServiceListener{

	//
	// Static
	//
	private static FriendCallerServiceManager __instance = new FriendCallerServiceManager();

	//
	// Members
	//
	private final OnInitializationFinished _onInitializationFinished = new OnInitializationFinished();
	/**
	 * Set true by onConnected; start() resets it to false and then waits on it while the service
	 * binds.
	 */
	private final SimpleLock _waitForConnectionLock = new SimpleLock(false);
	/**
	 * Set true by OnInitializationFinished on success and on failure alike; login() resets it
	 * before each new login request.
	 */
	private final SimpleLock _waitForLoginLock = new SimpleLock(false); 
	/**
	 * Serialises the guards' start and stop. It is not this object's monitor: start() and login()
	 * hold that while they wait for the service connection, which comes on the main thread, and
	 * every activity's onResume starts the guards on the main thread.
	 */
	private final Object _servicesLock = new Object();

	//
	// State
	//
	private volatile boolean _isLoginInProgress = false;
	/**
	 * Written by the listener and read by login() after the wait; true means the wait ended in
	 * failure.
	 */
	private volatile boolean _initializationFailed = false;
	
	/**
	 * Returns the single instance, built eagerly when the class loads.
	 */
	public static FriendCallerServiceManager instance(){
		return __instance;
	}
	
	private FriendCallerServiceManager(){
	}
	
	/**
	 * Returns false if any step throws; the monitor is reentrant, so login() can call this while
	 * already holding it.
	 */
	public synchronized boolean start(){
		boolean bSuccess = true;
		try {
			Ln.d("fc_wifi", "FriendCallerServiceHandler - start() - %s", FriendCallerServiceMediator.instance()); 
			// Registered before the isConnected check so a connection made during
			// startService/bindService still reaches onConnected; the finally block removes it on
			// every path.
			FriendCallerServiceMediator.instance().addConnectionListener(this);
			// Cleared first so a true left over from an earlier connection cannot end the wait
			// below before this bind has connected.
			_waitForConnectionLock.setValue(false);
			Ln.d("fc_wifi", "FriendCallerServiceHandler - isConnected() - %b", FriendCallerServiceMediator.instance().isConnected());
			
			if(FriendCallerServiceMediator.instance().isConnected() == false){

				FriendCallerServiceMediator.instance().startService();
				FriendCallerServiceMediator.instance().bindService();
				
				Ln.d("fc_wifi", "FriendCallerServiceHandler - wait...");
				// Released when onConnected sets the lock true.
				_waitForConnectionLock.waitUntilTrue(0);

				Ln.d("fc_wifi", "FriendCallerServiceHandler - wait... - done");   
			}
			
			CallinHandler.init();

		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		finally{
			
			FriendCallerServiceMediator.instance().removeConnectionListener(this);
		}
		return bSuccess;
	}
	
	/**
	 * All stops share one try, so an exception from one guard skips the stops after it and is only
	 * printed.
	 */
	public void stopServices(){
		synchronized(_servicesLock){
			try{
				Ln.d("fc_wifi", "FriendCallerServiceManager.stopServices()");

				WifiConnectionGuard.instance().stop();
				RegistrationGuard.instance().stop();
				SessionGuard.instance().stop();
				OnlineStatusDispatcher.instance().stop();
				ConnectionGuard.stop(ConnectivityHandler.instance());
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Called from login() after a successful login and from VisibilityManager each time an
	 * activity becomes visible; exceptions are printed, not passed on.
	 */
	public void startServices(final Context context){
		synchronized(_servicesLock){
			try{
				Ln.d("fc_wifi", "FriendCallerServiceManager.startServices()");
				WifiConnectionGuard.initInstance(context, 30);

				RegistrationGuard.initInstance(context, RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL); 
				SessionGuard.instance().init(context, 33000);
				ConnectivityHandler.instance().start();
				OnlineStatusDispatcher.init(Providers.getOnlineStatusProvider(), ConnectivityHandler.instance());
				ConnectionGuard.start(ConnectivityHandler.instance());

				FriendCallerServiceMediator.instance().initInstantPresenceSubsribeThread();
				AdWhirl.instance().startGuardTimer();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Logs out and stops the service before stopping the guards; nothing here catches exceptions,
	 * so a throw leaves the later steps undone and reaches the caller.
	 */
	public synchronized void stop(){
		FriendCallerServiceMediator.instance().logout();
		FriendCallerServiceMediator.instance().stopService();
		FriendCallerServiceMediator.instance().stopRunningThreads();
		
		ConnectionGuard.stop(ConnectivityHandler.instance());
		
		WifiConnectionGuard.instance().stop();
		
		WakeLockExtra.instance().releaseAll();
		FriendCallerServiceMediator.instance().stopInstantPresenceSubscribeThread();
		
		AdWhirl.instance().stopGuardTimer();
		
		stopServices();
		_waitForConnectionLock.setValue(false);		
	}
	
	
	/**
	 * True only when the service is bound and the last login succeeded.
	 */
	public synchronized boolean isReady(){
		return (FriendCallerServiceMediator.instance().isConnected() && FriendCallerServiceMediator.instance().wasLoginSuccessful()); 
	}

	/**
	 * Checks only that the stored email and password are non-null; a valid Facebook session is not
	 * considered here, unlike in autoLoginIfPossible.
	 */
	public synchronized boolean isAutoLoginPossible(){
		try {
			String strName = GlobalPrefs.instance().getString("key_login_email", null);
    		String strPass = GlobalPrefs.instance().getString("key_login_password", null);

    		return (strName != null && strPass != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public synchronized int autoLoginIfPossible(Context context){
		return autoLoginIfPossible(context, false, true);
	}
	
	/**
	 * Returns the login result when both credentials are stored, 1 when either is missing, and 2
	 * if anything throws. For example, with no stored password but a valid Facebook session, the
	 * token login runs, its result is only logged, and 1 is returned.
	 */
	public synchronized int autoLoginIfPossible(Context context, boolean useMinimalInitialization, boolean autoStartServices){
		int retVal = 2;
		try {
    		String strName = GlobalPrefs.instance().getString("key_login_email", null);
    		String strPass = GlobalPrefs.instance().getString("key_login_password", null);
    		if(strName != null && strPass != null){
    			
    			Ln.d("fc_wifi", "autoLogin.... %s", strName);
    			retVal = login(context, strName, strPass, useMinimalInitialization, autoStartServices);
    			Ln.d("fc_wifi", "autoLogin.... - done: %d", retVal);
    		}
    		else{
    			if(FacebookManager.instance().getFacebook().isSessionValid()){
    				Ln.d("fc_wifi", "autoLogin with facebook.... %s", strName);
    				int fbResult = login(context, FacebookManager.instance().getAccessToken(), useMinimalInitialization, autoStartServices);
    				Ln.d("fc_wifi", "autoLogin with facebook.... - done: %d", fbResult);
    			}
    			retVal = 1;
    		}
		} catch (Exception e) {
			e.printStackTrace();
			retVal = 2;
		}
		
		return retVal;
	}
	
	public synchronized int login(Context context, String sName, String sPassword){
		return login(context, sName, sPassword, false, true);
	}
	
	/**
	 * Passes null as the password, so the main overload takes the token path with the token in the
	 * sName slot.
	 */
	public synchronized int login(Context context, final String sToken, boolean useMinimalInitialization, boolean autoStartServices){
		return login(context, sToken, null, useMinimalInitialization, autoStartServices);
	}	
	
	/**
	 * Returns LOGIN_SUCCESS at once when the service is initialized, already logged in and its SIP
	 * connection answers. Otherwise it returns the mediator's error code, or
	 * ERROR_LOGIN_SENDING_DATA_FAILED when anything throws or initialization fails.
	 */
	public synchronized int login(Context context, final String sName, final String sPassword, boolean useMinimalInitialization, boolean autoStartServices){
	
		int res = FriendCallerService.LOGIN_SUCCESS;
		try {
			
			Ln.d("fc_wifi", "FriendCallerServiceHandler - login() - %s", FriendCallerServiceMediator.instance());
			
			_isLoginInProgress = true;
			// Registered before the login request so the initialization result cannot arrive
			// unheard; the finally block removes it, also on the early returns.
			Providers.getFinishedInitializationProvider()
				.addDataChangedListener(_onInitializationFinished);
			
			Ln.d("fc_wifi", "FriendCallerServiceHandler - login() - Provider : %s", Providers.getFinishedInitializationProvider());


			if(FriendCallerServiceMediator.instance().isConnected() == false){
				
				Ln.d("fc_wifi", "FriendCallerServiceHandler - not connected -> start()");
				start();
			}
			
			boolean bSipConnectionAlive = FriendCallerServiceMediator.instance().hardCheckSipConnection();
			

			Ln.d("fc_wifi", "FriendCallerServiceHandler - login() - is sip connection alive: %b", bSipConnectionAlive);

			if(FriendCallerServiceMediator.instance().isInitialized()
					&& FriendCallerServiceMediator.instance().wasLoginSuccessful() 
					&& bSipConnectionAlive){
				return res;
			}
			
			Ln.d("fc_wifi", "FriendCallerServiceHandler - new login required...");
			
			// Both are cleared before the request so a release or a failure flag from an earlier
			// login cannot end this wait or fail this login.
			_waitForLoginLock.setValue(false);
			_initializationFailed = false;
			if(StringExtra.isNullOrEmpty(sPassword)){
				// no password: sName holds the facebook access token
				res = FriendCallerServiceMediator.instance().login(sName, 16L, useMinimalInitialization);
			}
			else{
				res = FriendCallerServiceMediator.instance().login(sName,sPassword, 16L, useMinimalInitialization);
			}
			
			if(res != FriendCallerService.LOGIN_SUCCESS){
				Ln.e("fc_wifi", "FriendCallerServiceHandler - Error: %d", res);
				return res;
			}
			else{
				//
				// clear old information regarding facebook token.
				//
				GlobalPrefs.instance().putString("key_facebook_token", null);
				GlobalPrefs.instance().putLong("key_facebook_token_expires", 0L);
			}

			Ln.d("fc_wifi", "FriendCallerServiceHandler - wait for login...");
			// A TRUE from onDataChanged releases this wait. A null or FALSE result also releases it,
			// as a failure.
			_waitForLoginLock.waitUntilTrue(0);
			Ln.d("fc_wifi", "FriendCallerServiceHandler - wait for login... - done");
			if(_initializationFailed){
				throw new Exception("initialization failed");
			}

			// GCM registration and the guards start only after initialization has finished
			// successfully.
			GcmManager.instance().registerAsync(context);
			
			
			if(autoStartServices){
				startServices(context);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			res = FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
			
			// Any exception in this method, including the initialization-failure one above,
			// releases the partial wake lock.
			WakeLockExtra.instance().releasePartial();
		}
		finally{
			// Cleared on every exit, including the early returns, so the in-progress flag does not
			// outlive the call.
			_isLoginInProgress = false;
			Providers.getFinishedInitializationProvider()
					.removeDataChangedListener(_onInitializationFinished);

			Ln.d("fc_wifi", "FriendCallerServiceHandler - login() done. %s", FriendCallerServiceMediator.instance());
		}
		return res;
	}
	
	public boolean isLoginInProgress(){
		return _isLoginInProgress;
	}
	
	public boolean isFriendCallerRunning(){
		return (FriendCallerServiceMediator.instance() == null) ? false : FriendCallerServiceMediator.instance().isConnected();  
	}

	/**
	 * Registered only while login() runs. It always releases _waitForLoginLock, and on null or
	 * FALSE it sets _initializationFailed first, so login() sees the failure once it wakes.
	 */
	private class OnInitializationFinished 
		implements IDataChangedListener<Boolean>{
		
		
		@Override
		public synchronized void onDataChanged(Boolean data) {
			Ln.d("fc_wifi", "OnInitializationFinished()");
			
			if(data == null){
				Ln.d("fc_wifi", "OnInitializationFinished() - failed");
				_initializationFailed = true;
				_waitForLoginLock.setValue(true);
			}
			else{
				boolean bFinished = data.booleanValue();
				if(bFinished){	
					//
					// release thread waiting for the login to finish.
					//
					_waitForLoginLock.setValue(true);
				}
				else{
					_initializationFailed = true;
					_waitForLoginLock.setValue(true);
				}
			}
		}
	}

	@Override
	public void onConnected() {
		Ln.d("fc_tmp", "FriendCallerServiceManager::onConnected()");
		// Releases the wait in start(); the lock stays true until start() or stop() clears it.
		_waitForConnectionLock.setValue(true);
	}

	@Override
	public void onDisconnected() {
	}
	
}
