/*
 * Sets up and tears down the process-wide state of the calling app. On creation, globalInit runs
 * before the base onCreate and brings up, in a fixed order, preferences, crash handling, the
 * service mediator, call pane, native RTP, video, codecs, proximity, camera and ads, and stores
 * the application context in a static field that the static helpers read. Shutdown runs close,
 * then internalClose (inline or on a blocking task), then stopService, and these steps arm timers
 * that kill the process. A lost mediator connection also stops the service and kills the process
 * directly.
 */
package com.belmevia.app.android.friendcaller.app;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Log;

import com.telnevex.rtpv2.RTPSocket;
import com.belmevia.app.android.friendcaller.activities.VideoCallActivity;
import com.belmevia.app.android.friendcaller.broadcast.AdWhirlEnablingHandler;
import com.belmevia.app.android.friendcaller.broadcast.ProximityHandler;
import com.belmevia.app.android.friendcaller.broadcast.SessionGuard;
import com.belmevia.app.android.friendcaller.broadcast.WifiConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IServiceListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallinHandler;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.util.RelationEventsPollingHandler;
import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.common.LocalContacts;
import com.belmevia.lib.android.friendcaller.common.TestCallContact;
import com.belmevia.lib.android.friendcaller.thirdparty.aarki.Aarki;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirl;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GCMServerUtilities;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.AppExtra;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.android.friendcaller.video.NativeRtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.RtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.android.nativertp.jni.RtpJNI;
import com.belmevia.lib.androidlog.Ln;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the mediator's connection listener in globalInit, so onConnected and
 * onDisconnected are driven by the mediator.
 */
public class FriendCallerApp extends Application implements IServiceListener{
	/**
	 * Each status carries the display string that value() returns.
	 */
	public static enum AppStatus {
		Started("starting..."), Online("online"), Offline("offline"), Sleep(
				"Sleeping..."), Connecting("connecting...");

		AppStatus(String value) {
			_value = value;
		}

		public String value() {
			return _value;
		}

		private final String _value;
	}
	
	/**
	 * Reads the flag that stopService sets to true on every shutdown; it defaults to false when it
	 * was never written.
	 */
	public static boolean isManuallyClosed(){
		return GlobalPrefs.instance().getBoolean("key_app_manually_closed", false);
	}
	
	/**
	 * Set only in globalInit, so getAppContext() returns null for any code that runs before that
	 * point.
	 */
	private static Context __appContext;

	private static ExitProvider __exitProvider = new ExitProvider();

	private static ProximityHandler __proximityHandler;

	/**
	 * The 10-second fallback timer armed by close; stopService cancels it before arming its own
	 * shorter one.
	 */
	private static Timer __fallbackExitTimer = null;
	

	public FriendCallerApp() {
		Log.d("fc_service", "FriendCallerApp::<init>");
	}
	
	public static void setManuallyClosed(boolean manulClosed){
		GlobalPrefs.instance().putBoolean("key_app_manually_closed", manulClosed);
	}
	public static ExitProvider getExitProvider() {
		return __exitProvider;
	}

	public static ProximityHandler getProximityHandler() {
		return __proximityHandler;
	}

	public static Context getAppContext() {
		return __appContext;
	}

	/**
	 * Returns what File.mkdir returns: true only if the directory was newly created, false if it
	 * already exists, if creation fails, or if getAppContext() throws.
	 */
	public static boolean makeSureFileFolderExists() {
    	try {
            String internal_path = getAppContext().getFilesDir().getAbsolutePath();
            File file = new File(internal_path+ "/");
            return file.mkdir();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return false;
    	}
    }
	  
	/**
	 * Each step is guarded, and one try covers them all, so a failure in one step skips the
	 * remaining ones but never reaches the caller.
	 */
	public static void cleanBeforeExit(Context context){
		try {
	        if (Notifier.instance() != null) {
	            Notifier.instance().clearNotifications(FriendCallerApp.getAppContext());
	            
	        }
	        ConnectivityHandler.instance().stop();
			ConnectivityHandler.instance().stop();
			if (RelationEventsPollingHandler.instance() != null) {
				RelationEventsPollingHandler.instance().setActive(false);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void close(Context context) {
		close(context, false, true);
	}

	/**
	 * With force_threaded false the shutdown runs on the calling thread; otherwise it runs inside
	 * a LongBlockingTask whose follow-up runnables both end in stopService.
	 */
	public static void close(final Context context, final boolean toPushCall, boolean force_threaded) {
		try {
			Ln.d("fc_tmp", "FriendCallerApp::close()");
			// Armed first so the process is killed after 10 s even if the steps below hang;
			// stopService cancels it when it is reached.
			__fallbackExitTimer = startExitTimer(10000);
			// Restores the default Wi-Fi sleep policy before shutting down; if this throws, the
			// outer catch skips the rest of close and only flags the exit provider.
			Settings.System.putInt(getAppContext().getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			
			if (!force_threaded){
				internalClose(context, toPushCall);
				return;
			}
			
			// The task body swallows every Throwable and always returns true, so a failing
			// internalClose does not change the result the task reports.
			LongBlockingTask task = new LongBlockingTask(context, new RunnableWithResult() {
				@Override
				public boolean run() {					
					try {
						internalClose(context, toPushCall);
					} catch (Throwable t) {
						t.printStackTrace();
					}
					return true;
				}
			});
			// Whichever outcome the task reports, stopService runs; stopService may already have
			// run from internalClose's finally block.
			task.setPositiveRunnable(new Runnable() {
				@Override
				public void run() {
					stopService(context);
					Ln.d("fc_tmp", "EXIT");
				}
			});
			task.setNegativeRunnable(new Runnable() {
				@Override
				public void run() {
					stopService(context);
				}
			});
			task.run();
			
		} catch (Throwable t) {
			t.printStackTrace();
			__exitProvider.setData(true);
		}
	}

	/**
	 * Order matters: cleanup and the push unregistration need the service still running, so the
	 * mediator is stopped and the databases closed only afterwards.
	 */
	private static void internalClose(Context context, final boolean toPushCall) {
		try{
			Flurry.onEvent(FlurryEventType.Exit);
			cleanBeforeExit(context);
			
			GCMServerUtilities.unregister(context, GCMRegistrar.getRegistrationId(context));
			boolean res = FriendCallerServiceMediator.instance().register(1, false);
			Ln.d("fc_tmp", "FriendCallerApp.internalClose() - Register 1 - success: %b", res);
			
			Flurry.onEndSession(getAppContext());
			
			FriendCallerServiceMediator.instance().stopService();
			closeDatabases();
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Runs even when a step above throws, so the exit timer is always armed.
			stopService(context);						
		}
	}

	/**
	 * Any exception is dropped silently, so a failure closing the writable database also skips
	 * closing the readable one.
	 */
	private static void closeDatabases() {
		try {
			Ln.d("fc_tmp", "closeDatabases() - MissedCallTable");
			DatabaseHelper.instance().getWritableDatabase().close();
			DatabaseHelper.instance().getReadableDatabase().close();
			Ln.d("fc_tmp", "closeDatabases() - done.1");
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Stops the service threads, flags the exit and the manual close, then stops ads, connectivity
	 * and online-status dispatch. Each call then cancels the fallback timer and arms a 1-second
	 * kill timer that is not stored, so it cannot be cancelled.
	 */
	public static void stopService(final Context context) {
		try {
			if (FriendCallerServiceMediator.instance() != null) {
				try{
					FriendCallerServiceMediator.instance().stopRunningThreads();
					if (FriendCallerService.instance() != null) {
						FriendCallerService.instance().stop();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}
			// Both the exit flag and the manual-close preference are set even if stopping the
			// service failed above.
			__exitProvider.setData(true);
			setManuallyClosed(true);
			
			
			
			
			AdWhirlEnablingHandler.instnace().stop();
			if (AdWhirl.instance() != null) {
				AdWhirl.instance().destroy();
			}
			
			ConnectivityHandler.instance().stop();
			
			OnlineStatusDispatcher.instance().stop();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		// Runs outside the try, so the fallback timer is cancelled and the 1-second kill is armed
		// even when a stop call threw.
		if (__fallbackExitTimer != null) {
			__fallbackExitTimer.cancel();
		}

		startExitTimer(1000);
	}

	/**
	 * The task clears notifications and stops the Wi-Fi and session guards; it kills the process
	 * even if any of those throw. Returns null when the timer could not be scheduled.
	 */
	private static Timer startExitTimer(long delay) {
		Timer timer = null;
		try{
			timer =new Timer();
			timer.schedule(new TimerTask() {
	
				@Override
				public void run() {
					 try {
						 Ln.d("fc_tmp", "Killing FriendCaller");
						if (Notifier.instance() != null) {
							Notifier.instance().clearNotifications(FriendCallerApp.getAppContext());
						}
						WifiConnectionGuard.instance().stop();
				        SessionGuard.instance().stop();


					} catch (Exception ex) {
						ex.printStackTrace();
					}
					android.os.Process
							.killProcess(android.os.Process.myPid());
				}
	
			}, delay);
		}catch(Exception ex){
			ex.printStackTrace();
			// Callers see null and stopService then has no fallback timer to cancel.
			timer = null;
		}

		return timer;
	}
	
	private static void registerBroadcastReceivers(Context context){
		Ln.d("fc_tmp", "registerBroadcastReceivers()");
	}

	/**
	 * Formats the device's Android ID into the request's query, fetches the feed synchronously
	 * over the network and logs both the request and the response.
	 */
	private void testTrialpay(){
		String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String req = "http://geo.tp-cdn.com/api/offerfeed/v1/?vic=YOUR_TRIALPAY_VIC&sid=%s";
		
		req = String.format(req, aid);
		
		String content = WebExtra.getRemoteContent(req);
		Ln.d("fc_tmp", "testTrialpay() - request: %s", req);
		Ln.d("fc_tmp", "testTrialpay() - feed: %s", content);
	}
	
	/**
	 * Runs on the main thread from onCreate, so every step here, including native library loading
	 * and opening the camera, delays app start.
	 */
	public void globalInit() {
		
		Ln.d("fc_tmp", "--- Android id: %s", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		Ln.d("fc_tmp", "--- IMEI: %s", DeviceExtra.getIMEI(this));
		Ln.d("fc_tmp", "--- ARMv7: %s", NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isARMv7());
		Ln.d("fc_tmp", "--- Neon: %s", NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isNEON());
		Ln.d("fc_tmp", "--- Debuggable: %b", AppExtra.isDebuggable(getApplicationContext()));
		
		// Prefers the native CPU count and falls back to the JVM's processor count if the native
		// call throws; initVideo later depends on this value through PerformanceExtra.isDualCore.
		int cores = 0;
		boolean bCpuByNative = false;
		try{
			cores = NativeCpuFeatures.instance().getCpuCount();
			bCpuByNative = true;
		}catch(Throwable t){
			t.printStackTrace();
			cores = Runtime.getRuntime().availableProcessors();
		}
		PerformanceExtra.setCores(cores);
		Ln.d("fc_tmp", "--- Cores: %d; native: %b", cores, bCpuByNative);
		 
		
		
		
		Flurry.onStartSession(this);
		Flurry.onEvent(FlurryEventType.Start);

		c2dmAsyncTaskWorkaround();

		CrashHandler.instance().init();

		// Must come before handleFirstStart, which reads and writes preferences.
		GlobalPrefs.init(this);
		
		handleFirstStart();
		

		// Replaces the default handler for all threads from here on; exceptions thrown earlier in
		// startup are not routed to it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		RTPSocket.setUseDatagramChannel(true);

		// From here getAppContext() is non-null, which initVideo, initProximityHandler and
		// registerBroadcastReceivers below rely on.
		__appContext = getApplicationContext();
		
		WakeLockExtra.instance().init(__appContext);
        
        TestCallContact.init(getApplicationContext());
        
        FriendCallerServiceMediator.instance(true);
        FriendCallerServiceMediator.instance().setContext(getApplicationContext());
        FriendCallerServiceMediator.instance().addConnectionListener(this);
        
		GlobalPrefs.init(getApplicationContext());
		
		CallPane.instance().init(getApplicationContext());
		
		CallinHandler.init();
		RtpJNI.instance();
		RtpJNI.isLoaded();
		
		
		GlobalPrefs.init(getApplicationContext());
		
		LocalContacts.init(getApplicationContext());
		
		initVideo();
		
		initUsableCodecs();
		initProximityHandler();
		initCam();
		
		AdWhirl.instance().init();
		AdWhirlEnablingHandler.instnace().start();
		initDefaultPreferences();
		
		registerBroadcastReceivers(getAppContext());
	}

	/**
	 * A capable device always gets the video preference set to true; on other devices the stored
	 * preference alone decides.
	 */
	private void initVideo() {
		// Video is allowed for a dual-core CPU whose native library loaded and reports NEON, or
		// for an extra-large screen. Example: a single-core phone with a normal screen gets true
		// here.
		boolean bForceVideoOff = !(PerformanceExtra.isDualCore() && NativeCpuFeatures.instance().isSuccessfullyLoaded() && NativeCpuFeatures.instance().isNEON()) && !DeviceExtra.isXlargeScreen(__appContext);
		if(!bForceVideoOff){
			GlobalPrefs.instance().putBoolean("key_enable_video", true);
		}
		
		boolean bVideo = GlobalPrefs.instance().getBoolean("key_enable_video", false);
		
		// Recomputed from the preference, so on that single-core phone the stored value wins:
		// default false keeps video off, while a true stored earlier turns it on.
		bForceVideoOff = bVideo ? false : true;
		VideoManager.forceVideoOff(bForceVideoOff);
		Ln.d("fc_tmp", " * * * * Force Video off: %b", bForceVideoOff);
		
		RtpVideoHandler.setDefaultVideoCallActiviy(VideoCallActivity.class);
		NativeRtpVideoHandler.setDefaultVideoCallActiviy(VideoCallActivity.class);
	}

	// Loads the AsyncTask class early
	private void c2dmAsyncTaskWorkaround() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The flag is cleared before the one-time call, so even if that call throws it is not retried
	 * on the next start.
	 */
	private void handleFirstStart(){
		try{
			boolean isFirstStart = GlobalPrefs.instance().getBoolean("key_is_first_start", true);			
			if(isFirstStart){
				GlobalPrefs.instance().putBoolean("key_is_first_start", false);
				Aarki.instance().handleCPI(this);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void initDefaultPreferences(){
	}
	
	/**
	 * Opens the default camera once at startup only to log its supported preview sizes, then
	 * releases and resets the shared camera in the callback so calls can open it later.
	 */
	private void initCam(){
		GlobalCam.OnInitializationListener listener = new GlobalCam.OnInitializationListener() {
			
			@Override
			public void onGlobalCamInitialized(Camera cam, GlobalCam.GlobalCamState state) {
				try{
					List<Camera.Size> resolutions = GlobalCam.instance().getSupportedSizes();					
					CamExtra.logSupportedSizes(resolutions);
					GlobalCam.instance().release(true);
					GlobalCam.instance().reset();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		try{
			GlobalCam.instance().init(listener, GlobalCam.instance().getDefaultCamId(), 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void globalCleanup() {
	}
	
	/**
	 * A null codec list leaves the SIP handler's codec setting untouched.
	 */
	private void initUsableCodecs(){
		CodecType[] codecs = PreferenceExtra.getUsableCodecs();
		if(codecs != null)
			AndroidSipHandler.setCodecs(codecs);
		
	}

	private void startAnalyticsTracker() {
	}

	private void stopAnalyticsTracker() {
	}

	public void handleAnalyticsTracking() {
	}

	@Override
	public void onCreate() {
		Log.d("fc_service", "FriendCallerApp.onCreate()");
		handleAnalyticsTracking();
		handleStrictMode();
		
		// globalInit runs before super.onCreate, so all app-wide state exists before the framework
		// finishes creating the application.
		globalInit();
		
		super.onCreate();		
	}


	private void handleStrictMode() {
	}

	@Override
	public void onTerminate() {
		Log.d("fc_service", "FriendCallerApp::onTerminate()");
		
		stopAnalyticsTracker();
		
		Flurry.onEndSession(this);
		
		super.onTerminate();
		
	}

	private void initProximityHandler() {
		__proximityHandler = new ProximityHandler(getAppContext());
	}

	@Override
	public void onLowMemory() {
		Log.d("fc_service", "FriendCallerApp::onLowMemory()");
		super.onLowMemory();
	}
	
	

	@Override
	public void onConnected() {
		Log.d("fc_service", "FriendCallerApp::onConnected()");
	
		
	}
	/**
	 * A lost connection ends the whole app: the service and guards are stopped and the process is
	 * killed at once, with no database close or exit timer.
	 */
	@Override
	public void onDisconnected() {
		Log.d("fc_service", "FriendCallerApp::onDisconnected()");
		if (FriendCallerService.instance() != null) {
			FriendCallerService.instance().stop();
		}
		WifiConnectionGuard.instance().stop();
        SessionGuard.instance().stop();  
        android.os.Process
		.killProcess(android.os.Process.myPid());
	}
}
