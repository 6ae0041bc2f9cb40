/*
 * Hangs up an outgoing call that is not started in time. start launches a thread that waits on a
 * shared lock for up to the configured duration, 60000 ms by default; stop sets the stopped flag
 * and wakes the thread. On waking, the thread hangs up only if the guard is not stopped and it is
 * still the newest guard thread.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;

public class HangupGuard {
	private Object _lock = new Object();
	private HangupThread _thread;
	private boolean _isStopped;
	private static HangupGuard __instance = new HangupGuard();
	private long _durationInMillis;
	
	public static HangupGuard instance() {
		return __instance;
	}
	
	/**
	 * Returns when stop is signalled or the timeout passes; a timeout of 0 waits until notified,
	 * as Object.wait does.
	 */
	public void waitForStop(long timeout) {
		synchronized (_lock) {
			if(_isStopped == false) {
				try {
					_lock.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private class HangupThread extends Thread {
		@Override
		public void run() {
			synchronized(_lock) {
				// wait releases the lock, so stop and start can take it in the meantime.
				waitForStop(_durationInMillis);
				// The identity check keeps an older thread from hanging up a later call.
				if(_isStopped == false && _thread == this) {
					FriendCallerServiceMediator.instance().hangup();
				}
			}
		}
	}

	public HangupGuard(long durationInMillis) {
		_durationInMillis = durationInMillis;
	}

	public HangupGuard() {
		this(60000);
	}

	public synchronized void start() {
		// Stopping first wakes any earlier guard thread; it is no longer _thread, so it does not
		// hang up the new call.
		stop();
		synchronized (_lock) {
			_isStopped = false;
			_thread = new HangupThread();
			_thread.start();
		}
	}

	public synchronized void stop() {
		synchronized (_lock) {
			_isStopped = true;
			_lock.notifyAll();
		}
	}
}
