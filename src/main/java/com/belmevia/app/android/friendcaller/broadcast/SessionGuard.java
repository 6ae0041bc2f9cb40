/*
 * Renews the server session at a fixed period with a repeating wake-up alarm. init() cancels any
 * earlier alarm and arms a new one, which first fires after one minute and then every interval
 * seconds. Each firing starts a WorkerThread that takes the CPU and Wi-Fi locks when no call is
 * running and calls renewSession. If renewal throws, the singleton's alarm is cancelled, and no
 * further renewals happen until init() is called again.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

public class SessionGuard extends BroadcastReceiver {

	private int _alarmInterval;

	private AlarmManager _alarmMgr;

	private PendingIntent _pendingIntent;

	private boolean _isInitialized = false;

	private final boolean _hasStarted = false;

	private static SessionGuard __instance = null;

	/**
	 * Lazily created. The alarm manager and PendingIntent from init() live only on this object.
	 */
	public static SessionGuard instance() {
		if (__instance == null)
			__instance = new SessionGuard();
		return __instance;
	}

	/**
	 * Same rule as RegistrationGuard: the partial and Wi-Fi locks are taken only while no call is
	 * running.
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

	public SessionGuard() {
	}

	/**
	 * interval is in seconds: 300 repeats every 300000 ms after a first delay of 60 seconds.
	 * Calling init again replaces the alarm, because stop() cancels the matching PendingIntent
	 * first.
	 */
	public SessionGuard init(Context ctx, int interval) {
		Ln.d("fc_wifi","SessionGuard.init: %d", interval);
		_isInitialized = false;
		stop();
		_alarmInterval = interval;
		_alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(ctx, SessionGuard.class);
		_pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		_alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, _alarmInterval * 1000,
				__instance._pendingIntent);

		_isInitialized = true;

		return this;
	}

	public boolean isInitialized() {
		return _isInitialized;
	}

	/**
	 * Before init, _alarmMgr is null and only unlock() runs.
	 */
	public void stop() {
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
		// A separate thread keeps renewSession off the broadcast's main thread.
		WorkerThread t = new WorkerThread();
		t.start();
	}

	private class WorkerThread extends Thread {
		public void run() {
			try {
				Ln.d("fc_wifi","SessionGuard: Alarm received");
				lock();
				FriendCallerServiceMediator.instance().renewSession();
			}
			catch(Exception e) {
				e.printStackTrace();
				// The receiving object is usually a fresh instance with no alarm manager, so
				// stopping goes through instance() to cancel the alarm that init() armed.
				instance().stop();
			}
			finally {
				unlock();
			}			
		}
	}
}
