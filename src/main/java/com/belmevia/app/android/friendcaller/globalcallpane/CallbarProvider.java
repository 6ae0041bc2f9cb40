/*
 * Tracks the running call for the call bar. start marks the call as begun, cancels the HangupGuard
 * timeout, takes wake locks and publishes the elapsed duration through setData once a second. stop
 * cancels the ticker, the call notification and the locks. It also holds the last valid status,
 * the interlocutor id set by CallPane and a separate time value.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;

import java.util.Timer;
import java.util.TimerTask;

public class CallbarProvider extends CallpaneProvider {

	private long _startTime;
	private long _time;
	private boolean _isStarted = false;
	private CallStatus _lastValidStatus = CallStatus.None;
	private String _interlocutorId = null;

	/**
	 * Reuses one data object and sets only its duration; for a call started at T, the tick at
	 * T+3000 publishes 3000 ms.
	 */
	private class DurationTicker extends TimerTask {
		private final CallpaneData _data = new CallpaneData();

		@Override
		public void run() {
			long curDuration = System.currentTimeMillis() - _startTime;
			_data.setDuration(curDuration);			
			setData(_data);
		}
	}

	private Timer _durationTickerTimer;

	private static boolean __isActiveCallNotificationShown = false;

	@Override
	public synchronized long start() {
		// Repeated starts keep the first start time and timer.
		if (_isStarted) {
			return _startTime;
		}

		HangupGuard.instance().stop();
		_startTime = System.currentTimeMillis();
		_durationTickerTimer = new Timer();
		// The first tick comes after one second, then one every second.
		_durationTickerTimer.scheduleAtFixedRate(new DurationTicker(), 1000, 1000);
		WakeLockExtra.instance().acquireProximityLock();
		WakeLockExtra.instance().acquireWifiHighPref();
		WakeLockExtra.instance().acquirePartial();
		_isStarted = true;
		return _startTime;
	}

	@Override
	public synchronized long stop() {
		// Returns -1 when start was never called; otherwise returns the stop time.
		if (_durationTickerTimer == null) {
			return -1;
		}
		_durationTickerTimer.cancel();
		_isStarted = false;

		Notifier.instance().cancelCallNotification(FriendCallerApp.getAppContext());
		WakeLockExtra.instance().releaseProximityLock();
		WakeLockExtra.instance().releaseWifiHighPref();
		WakeLockExtra.instance().releasePartial();
		// Also releases the full wake lock, which start does not take.
		WakeLockExtra.instance().releaseFull();
		_interlocutorId = null;
		return System.currentTimeMillis();
	}

	@Override
	public boolean isStarted() {
		return _isStarted;
	}

	@Override
	public CallStatus getLastValidStatus() {
		return _lastValidStatus;
	}


	@Override
	public void setLastValidStatus(CallStatus status) {
		_lastValidStatus = status;
	}

	@Override
	public boolean isCallRunning() {
		// True only while the mediator reports a connection and the last valid status is
		// Connected.
		CallStatus status = getLastValidStatus();
		return FriendCallerServiceMediator.instance().isConnected() && status == CallStatus.Connected; 
	}

	@Override
	public void setInterlocutorId(String id) {
		_interlocutorId = id;
	}

	@Override
	public String getInterlocutorId() {
		return _interlocutorId;
	}

	@Override
	public void setTime(long value) {
		_time = value;
	}

	@Override
	public long getTime() {
		return _time;
	}
}
