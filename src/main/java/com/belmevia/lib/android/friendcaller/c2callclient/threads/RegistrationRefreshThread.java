/*
 * Holds an active flag for a registration refresh that other threads can set, waking threads that
 * wait on this object's monitor. run only clears the flag, holding that same monitor.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;

public class RegistrationRefreshThread extends Thread {
	// --- members
	private final SipMediator	_client;
	private boolean				_active		= false;
	private final int			_intervalInSecs;
	private final SipHandler	_sipHandler;

	/**
	 * A null handler is rejected with IllegalArgumentException; client is stored without a check.
	 */
	public RegistrationRefreshThread(SipMediator client, SipHandler sipHandler, int intervalInSecs) {
		if( sipHandler == null ) {
			throw new IllegalArgumentException();
		}
		_sipHandler = sipHandler;
		_client = client;
		_intervalInSecs = intervalInSecs;
	}

	@Override
	synchronized public void run() {
		_active = false;
	}

	/**
	 * The flag is written before taking the monitor. notifyAll must be called while holding it, or
	 * it throws IllegalMonitorStateException.
	 */
	public void setActive(boolean active) {
		_active = active;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isActive() {
		return _active;
	}
}
