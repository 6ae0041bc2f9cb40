/*
 * Keeps a SIP registration alive with a repeating wake-up alarm. init() cancels any earlier alarm,
 * builds the broadcast PendingIntent and subscribes to the online status provider. onDataChanged
 * arms the alarm at the first Online status after init. Each firing starts a RegistrationThread,
 * which takes the CPU and Wi-Fi locks when a network is connected and registers again through
 * SipMediator. A failed registration posts an offline event and reconnects; a successful one while
 * the status is not Online reconnects unless a call is running.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.lib.android.friendcaller.util.extra.NetExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

public class RegistrationGuard extends BroadcastReceiver implements IDataChangedListener<ConnectivityStatus> {

	private int _alarmInterval;

	private AlarmManager _alarmMgr;

	private PendingIntent _pendingIntent;

	private boolean _isInitialized = false;

	private boolean _hasStarted = false;

	/**
	 * In seconds. init() takes the interval as an argument and does not read this value.
	 */
	public static int DEFAULT_REGISTRATION_INTERVAL = 600;

	private boolean _isFirstRegister = true;

	/**
	 * Created lazily on first use. The state set up by init() lives only in this object.
	 */
	private static RegistrationGuard __instance;

	public static RegistrationGuard instance() {
		if (__instance == null)
			__instance = new RegistrationGuard();
		return __instance;
	}

	public static RegistrationGuard initInstance(Context ctx, int interval) {

		instance().init(ctx, interval);
		return __instance;
	}
	
	/**
	 * The locks are taken only when no call is running. unlock() has the same check.
	 */
	public static void lock() {
		try {
			if (FriendCallerServiceMediator.instance() != null && !FriendCallerServiceMediator.instance().isCallRunning()) {
				WakeLockExtra.instance().acquirePartial();
				WakeLockExtra.instance().acquireWifi();
			}			
		}
		catch(Exception e) {
			Ln.e("fc_wifi", "Error getting Lock: %s", e.getMessage());
		}
	}

	public static void unlock() {
		if (FriendCallerServiceMediator.instance() != null && !FriendCallerServiceMediator.instance().isCallRunning()) {
			WakeLockExtra.instance().releasePartial();
			WakeLockExtra.instance().releaseWifi();
		}
	}

	public RegistrationGuard init(Context ctx, int interval) {
		Ln.d("fc_wifi", "RegistrationGuard.init: %d", interval);
		// Resetting _hasStarted lets the next Online event arm the alarm again after a re-init.
		_isInitialized = false;
		_hasStarted = false;
		_isFirstRegister = true;
		stop();
		// Fires a little early for longer intervals: 600 gives 595, and 50 or less is used as is,
		// so 30 stays 30.
		_alarmInterval = interval > 50 ? interval - 5 : interval;
		_alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(ctx, RegistrationGuard.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each init, so
		// stop() can cancel an alarm set by an earlier init.
		_pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		_isInitialized = true;
		
		// The repeating alarm is started once the client goes online
		Providers.getOnlineStatusProvider().addDataChangedListener(this, true);

		Ln.d("fc_wifi", "RegistrationGuard.init - done.");
		return this;
	}

	public boolean isInitialized() {
		return _isInitialized;
	}

	public void stop() {
		Ln.d("fc_wifi", "RegistrationGuard: stop");
		try {
			unlock();
			if (_alarmMgr != null) {
				_alarmMgr.cancel(_pendingIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The system usually builds a new receiver object for each broadcast, with no init()
		// state. The thread therefore goes through instance() to reach the configured singleton,
		// and the blocking network work stays off the main thread.
		new RegistrationThread(context).start();		
	}
	
	private void handleRegister() {
		try {
			Ln.d("fc_wifi", "+ + + + New Register...");
			
			if(SipMediator.getSipHandler() == null)
				return;
			
			// The expiry passed is the alarm period plus 10 seconds: with 595 it asks for 605, so
			// the registration should still hold when the next alarm fires at 595.
			boolean registered = SipMediator.getSipHandler().register(_alarmInterval + 10, false);
			if(!registered) { 
				Ln.e("fc_wifi", "* * *Connection lost!");
				// Posting the offline event and reconnecting on a new thread lets the alarm thread
				// finish and release its locks.
				Thread t = new Thread() {
					public void run() {
						FriendCallerServiceMediator.instance().getEventListener().onEvent(NotifyStatusChangeEvent.createOfflineEvent());
						FriendCallerServiceMediator.instance().reconnect();
					}
				};
				t.start();
			} 
			else if(OnlineStatusDispatcher.instance().getCurrentStatus() != ConnectivityStatus.Online) {
				Ln.e("fc_wifi", "* * * Warting: Cient is offline after registration -> Falling back and reconnect!");
				if(!FriendCallerServiceMediator.instance().isCallRunning())
					FriendCallerServiceMediator.instance().reconnect();
				else {
				    Ln.e("fc_wifi", "... there is an active call running -> block reconnect!");
				}
			}
			Ln.d("fc_wifi", "+ + + + New Register... - done - success: %b", registered);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataChanged(ConnectivityStatus data) {
		if(data == null)
			return;
		
		// Arms the alarm only once per init, and only after init has finished. Later Online events
		// do nothing until init() runs again.
		if(!_hasStarted && _isInitialized && data == ConnectivityStatus.Online) {			
			Ln.d("fc_wifi", "RegistrationGuard - Starting repeating alarm....");
			// The first firing comes 15 seconds (3*5*1000 ms) after going online, then repeats
			// every _alarmInterval seconds: 595 gives 595000 ms.
			_alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3 * 5 * 1000, _alarmInterval * 1000, 
					__instance._pendingIntent);
			_hasStarted = true;
		}
	}
	
	private class RegistrationThread extends Thread {
		private final Context _context;
		
		public RegistrationThread(Context ctx) {
			this._context = ctx;
		}
		
		public void run() {
			try {
				boolean isConnected = NetExtra.isConnected(_context);				
				Ln.d("fc_wifi", "RegistrationGuard: - Alarm received; isConnected: %b", isConnected);
				// With no connection, no registration is tried for this alarm and the next alarm
				// tries again.
				if(isConnected) {						
					lock();
					RegistrationGuard.instance().handleRegister();
				}							
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// Runs on every path, including when no connection was found and lock() was not
				// called.
				unlock();
			}
		}
	}

}
