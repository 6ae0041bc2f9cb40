/*
 * Process-wide singleton that holds screen, CPU, proximity and Wi-Fi locks for the app. init must
 * run first with a context; until then every acquire and release method only logs an error and
 * does nothing. Each lock is created non-reference-counted, so one release ends it, and the full
 * and Wi-Fi acquires release any previous lock of their kind before creating a new one. All public
 * lock methods synchronize on the instance, and releaseAll drops every kind in turn.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.belmevia.codecs.R;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WakeLockExtra {

	/**
	 * Weak reference to the application context, so the singleton does not keep it alive;
	 * acquireProximityLock needs it to read a preference.
	 */
	private static WeakReference<Context> __appContext = null;
	private static WakeLockExtra __instance = new WakeLockExtra();

	private PowerManager _powerManager = null;
	private WifiManager _wifiManager = null;
	private WakeLock _wakeLock = null;
	private WakeLock _brightWakeLock = null;
	private WakeLock _partialWakeLock = null;
	private WakeLock _proximityLock = null;
	private WifiLock _wifiLock = null;
	private WifiLock _wifiHighPrefLock = null;
	
	/**
	 * Null when the proximity lock is unsupported or the reflective lookup failed;
	 * acquireProximityLock then returns false at once.
	 */
	private Integer _proximityWakeLockId = null;
	/**
	 * Cache: null means not looked up yet, -1 means the mode is not available, anything else is
	 * the mode value.
	 */
	private Integer _WIFI_MODE_FULL_HIGH_PERF = null;



	public static WakeLockExtra instance() {
		return __instance;
	}

	public void init(Context context) {
		_powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		__appContext = new WeakReference<Context>(context.getApplicationContext());
		_wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		initProximityWakeLockId();
	}
	
	
	/**
	 * Calls the hidden getSupportedWakeLockFlags through reflection and reads the
	 * PROXIMITY_SCREEN_OFF_WAKE_LOCK constant, keeping the id only if its bit is among the
	 * supported flags; if the AND is 0 the id is cleared, and if reflection throws the id is not
	 * assigned.
	 */
	private void initProximityWakeLockId(){
		try{
			if(_powerManager != null){
				Method getSupportedWakeLockFlags = _powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
				int  flags = (Integer)getSupportedWakeLockFlags.invoke(_powerManager);
				_proximityWakeLockId = (Integer)PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").get(null);
				if((_proximityWakeLockId & flags) == 0)
					_proximityWakeLockId = null;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only if a proximity lock is held after the call. When the preference is off
	 * (its default), it takes a full wake lock instead and returns false.
	 */
	public synchronized boolean acquireProximityLock() {
		boolean res = false;
		if (_powerManager != null && __appContext.get() != null) {
			
			if(_proximityWakeLockId == null){
				return false;
			}
			else{
				try{
					final String key = __appContext.get().getString(R.string.key_callProximityLock);
					boolean enabled = PreferenceExtra.getSharedPreferences(__appContext.get()).getBoolean(key, false);
					if(!enabled)
					{
						Ln.d("fc_wakelock", "Proximity enbled: %b", enabled);
						instance().acquireFull();
						return false;
					}
					
					
					// A lock that is still held is reused instead of stacking a second one.
					if(_proximityLock == null || !_proximityLock.isHeld()){
						_proximityLock = _powerManager.newWakeLock(_proximityWakeLockId, "friendcaller.proximity");
						if(_proximityLock != null)
						{
							_proximityLock.acquire();
							Ln.d("fc_wakelock", "Proximity - aquired");
							res = true;
						}
						else
							Ln.d("error", "***ProximityLock is null!");
					}
					else
						res = true;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					res = false;
				}
			}
		} else
			Ln.d("error", "WakeLockExtra is not initialized!");
		
		return res;
	}

	public synchronized void acquireFull() {

		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else
			acquireFull(-1);
	}

	/**
	 * A positive timeout releases the lock automatically after that many milliseconds; zero or a
	 * negative value keeps it until releaseFull. Releasing first keeps at most one full lock
	 * alive.
	 */
	public synchronized void acquireFull(long timeout) {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else {
			releaseFull();
			_wakeLock = _powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"friendcaller.full");
			_wakeLock.setReferenceCounted(false);
			if (timeout > 0) {
				if(!_wakeLock.isHeld())
					_wakeLock.acquire(timeout);
			} else
				_wakeLock.acquire();
			Ln.d("fc_wakelock", "Full - aquired");
		}
	}

	/**
	 * Scans WifiManager's public fields by name and caches the result; -1 is stored before the
	 * scan, so an absent field or a failure caches -1 and is not retried.
	 */
	private int getWifiModeFullHighPref(){
		if(_WIFI_MODE_FULL_HIGH_PERF != null)
			return _WIFI_MODE_FULL_HIGH_PERF;
		else{
			
			try {

				_WIFI_MODE_FULL_HIGH_PERF = -1;
				Field[] fields = WifiManager.class.getFields();
                for(Field curField: fields)
				{
					if(curField.getName().equals("WIFI_MODE_FULL_HIGH_PERF"))
					{
						_WIFI_MODE_FULL_HIGH_PERF = (Integer)curField.getInt(null);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return _WIFI_MODE_FULL_HIGH_PERF;
		}
	}
	
	/**
	 * Gives the high-performance mode only when it is requested and available, otherwise
	 * WIFI_MODE_FULL.
	 */
	private int getWifiFlags(boolean highPerf) {
		int res = WifiManager.WIFI_MODE_FULL;
		
		try {
			int highPref = getWifiModeFullHighPref();
			
			if(!highPerf || highPref < 0)
				highPref = WifiManager.WIFI_MODE_FULL;
			else
				res = highPref;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;

	}

	/**
	 * Replaces any earlier high-performance Wi-Fi lock with a new one.
	 */
	public synchronized void acquireWifiHighPref(){
		if (_wifiManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else{
			releaseWifiHighPref();
			_wifiHighPrefLock = _wifiManager.createWifiLock(getWifiFlags(true), "friendcaller.wifihighpref");
			_wifiHighPrefLock.setReferenceCounted(false);
			_wifiHighPrefLock.acquire();
			Ln.d("fc_wakelock", "WifiHighPref - aquired");
		}
	}

	public synchronized void acquireWifi() {
		if (_wifiManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else{
			releaseWifi();
			_wifiLock = _wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "friendcaller.wifi");
			_wifiLock.setReferenceCounted(false);
			_wifiLock.acquire();
			Ln.d("fc_wakelock", "Wifi - aquired");
		}
	}
	
	/**
	 * Unlike acquireFull, a call while a bright lock is stored does nothing; a new lock is made
	 * only after releaseBright clears the field.
	 */
	public synchronized void acquireBright() {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_brightWakeLock == null) {
			_brightWakeLock = _powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"friendcaller.bright");
			_brightWakeLock.setReferenceCounted(false);
			_brightWakeLock.acquire();
			Ln.d("fc_wakelock", "Bright - aquired");
		}
	}

	public synchronized void acquirePartial() {
		acquirePartial(0);
	}

	/**
	 * A timeout of 0 or less means no timeout. A lock that is still held is kept with its original
	 * timeout, and a new one is made only when none is held.
	 */
	public synchronized void acquirePartial(long timeout) {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_partialWakeLock == null || !_partialWakeLock.isHeld()) {
			_partialWakeLock = _powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					"friendcaller.partial");
			_partialWakeLock.setReferenceCounted(false);
			if (timeout > 0)
				_partialWakeLock.acquire(timeout);
			else
				_partialWakeLock.acquire();
			Ln.d("fc_wakelock", "Partial - aquired");
		}
	}

	/**
	 * Does nothing when the proximity lock is unsupported or none is stored.
	 */
	public synchronized void releaseProximityLock() {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_proximityWakeLockId != null && _proximityLock != null) {
			_proximityLock.release();
			_proximityLock = null;
			Ln.d("fc_wakelock", "Proximity - released");
		}
	}

	public synchronized void releaseWifi() {
		if (_wifiManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if ( _wifiLock != null) {
			_wifiLock.release();
			_wifiLock = null;
			Ln.d("fc_wakelock", "Wifi - released");
		}
	}
	
	public synchronized void releaseWifiHighPref() {
		if (_wifiManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if ( _wifiHighPrefLock != null) {
			_wifiHighPrefLock.release();
			_wifiHighPrefLock = null;
			Ln.d("fc_wakelock", "HighPref - released");
		}
	}

	public synchronized void releaseFull() {

		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_wakeLock != null) {
			_wakeLock.release();
			_wakeLock = null;
			Ln.d("fc_wakelock", "Full - released");
		}
	}

	public synchronized void releaseBright() {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_brightWakeLock != null) {
			_brightWakeLock.release();
			_brightWakeLock = null;
			Ln.d("fc_wakelock", "Brignt - released");
		}
	}

	public synchronized void releasePartial() {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else if (_partialWakeLock != null) {
			_partialWakeLock.release();
			_partialWakeLock = null;
			Ln.d("fc_wakelock", "Partial - released");
		}
	}

	/**
	 * Each release below is a no-op for a lock that is not stored, so calling this with nothing
	 * held is harmless.
	 */
	public synchronized void releaseAll() {
		if (_powerManager == null)
			Ln.d("error", "WakeLockExtra is not initialized!");
		else {
			releaseFull();
			releasePartial();
			releaseBright();
			releaseWifi();
			releaseWifiHighPref();
			releaseProximityLock();
		}
	}

}
