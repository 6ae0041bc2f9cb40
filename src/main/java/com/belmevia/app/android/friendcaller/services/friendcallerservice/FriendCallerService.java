/*
 * Android service that hands clients its binder and routes SIP events from one static
 * AndroidSipListener to its EventDispatcher. Each construction copies the email and passwords from
 * the previous instance, makes itself the static instance and attaches its own dispatcher to the
 * shared listener. onStartCommand sets up notifications and missed-event handling, and when the
 * system restarts the service with a null intent it stops, starts and auto-logs-in through
 * FriendCallerServiceManager on a new thread. onDestroy stops the missed-event handling and clears
 * the static instance.
 */
package com.belmevia.app.android.friendcaller.services.friendcallerservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerService;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipListener;
import com.belmevia.lib.android.friendcaller.util.Crypt;
import com.belmevia.lib.androidlog.Ln;

public class FriendCallerService extends Service {


	public static final int LOGIN_SUCCESS 						= 0;
	public static final int ERROR_LOGIN_WRONG_EMAIL_PASSwORD 	= 1;
	public static final int ERROR_LOGIN_SENDING_DATA_FAILED 	= 2;
	public static final int ERROR_LOGIN_FB_NO_ACCESS_TOKEN 		= 3;



	/**
	 * Set by the constructor and cleared in onDestroy, so instance() returns null once the service
	 * is destroyed.
	 */
	private static FriendCallerService 			__instance 			= null;
	/**
	 * Static so it outlives service instances; each constructor empties its listeners before
	 * adding that instance's dispatcher.
	 */
	private static AndroidSipListener 			__sipListener 		= new AndroidSipListener();


	private final FriendCallerServiceSlave 	_slave;

	private final IFriendCallerService.Stub	 	_binder;

	/**
	 * Created during field initialization, so it is bound to the looper of the constructing
	 * thread, which for an Android service is the main thread.
	 */
	private final Handler _handler = new Handler(); 


	private EventDispatcher						_eventDispatcher;

	private boolean	_isInitialized;

	private String _email;
	/**
	 * Holds the Crypt.getSHA1 value of the password; _rawPassword below holds the text as it was
	 * given.
	 */
	private String _password;
	private String _rawPassword;

	public Handler getHandler() {
		return _handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Ln.d("fc_service", "onBind()");
		return _binder;

	}



	@Override
	public void onCreate() {
		super.onCreate();
		Ln.d("fc_service", "onCreate()");
		FriendCallerServiceMediator.instance().invalidateConnection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Ln.d("fc_service", "onStartCommand() - %s / %d / %d", intent, flags, startId);

		Notifier.instance().clearNotifications(this);
		//start to act as foreground service.
		startForeground(0, null);
		MissedEventHandler.instance().start(this);
		
		Notifier.instance().appNotification(this, FriendCallerApp.AppStatus.Started);
		// Android passes a null intent when it recreates a START_STICKY service after its process
		// was killed.
		final boolean isRecreatingDeadService = (intent == null);
		if(isRecreatingDeadService) {
			// The restart sequence runs on a new thread instead of the main thread that calls
			// onStartCommand.
			new Thread() {
				public void run() {
					Ln.d("fc_service", "onStartCommand() -restarting service...");
					FriendCallerServiceManager.instance().stop();
					FriendCallerServiceManager.instance().start();
					FriendCallerServiceManager.instance().autoLoginIfPossible(FriendCallerApp.getAppContext());
					Ln.d("fc_service", "onStartCommand() -restarting service - done.");
				}
			}.start();
		}

		// START_STICKY asks the system to recreate the service after killing it, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_service", "onDestroy()");
		super.onDestroy();
		MissedEventHandler.instance().stop(this);

		__instance = null;
	}


	@Override
	public void onLowMemory() {
		Ln.d("fc_service", "onLowMemory()");
		super.onLowMemory();
	}


	@Override
	public void onRebind(Intent intent) {
		Ln.d("fc_service", "onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Ln.d("fc_service", "onStart()");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Ln.d("fc_service", "onUnbind()");

		return super.onUnbind(intent);
	}

	public static FriendCallerService instance() {
		return __instance;
	}

	public void stop() {
		Ln.d("fc_service", "stop()");
		stopSelf();
	}

	public void setPassword(String password) {
		setRawPassword(password);
		// getPassword returns this hashed value, while the plain text stays available through
		// getRawPassword.
		_password = Crypt.getSHA1(password);
	}

	protected void setRawPassword(String rawPassword) {
		this._rawPassword = rawPassword;
	}
	
	public String getRawPassword() {
		return _rawPassword;
	}
	
	public AndroidSipListener getSipListener() {
		return __sipListener;
	}



	public FriendCallerService() {
		Ln.d("fc_service", "FriendCallerService:<init>() - old instance: %s", __instance);
		// Runs before __instance is overwritten, so a replacement service keeps the credentials of
		// the instance it replaces.
		if(__instance != null) {
			_email 	= __instance.getEmail();
			_password = __instance.getPassword();
			_rawPassword = __instance.getRawPassword();
		}
		__instance 			= this;
		_slave 				= new FriendCallerServiceSlave(this);
		_binder 			= new FriendCallerServiceBinder(_slave);
		_eventDispatcher 	= new EventDispatcher();
		// Clearing before adding keeps an earlier instance's dispatcher from staying attached to
		// the shared listener.
		__sipListener.removeAllEventListeners();
		__sipListener.addEventListener(_eventDispatcher);
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public boolean isInitialized() {
		return _isInitialized;
	}

	public void setInitialized(boolean isInitialized) {
		this._isInitialized = isInitialized;
	}

	public EventDispatcher getEventDispatcher() {
		return _eventDispatcher;
	}

	/**
	 * Replaces only the field; the dispatcher attached to the SIP listener in the constructor
	 * stays attached.
	 */
	public void setEventDispatcher(EventDispatcher eventDispatcher) {
		this._eventDispatcher = eventDispatcher;
	}

	public String getPassword() {
		return _password;
	}

}
