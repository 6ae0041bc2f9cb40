/*
 * Stores a SIP handler, mediator and interval, and exposes an active flag that setActive changes
 * while waking waiters on this object's monitor. run has an empty body, so a started thread ends
 * at once without changing the flag.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;

public class RenewSessionThread extends Thread {
	// --- members
	private boolean _active = false;
	private SipHandler _sipHandler;
	private SipMediator _client;
	private int _intervalInSecs;

	// --- constructors
	public RenewSessionThread(SipMediator client, SipHandler sipHandler,
			int intervalInSecs) {
		// Rejected with IllegalArgumentException; client is not checked.
		if (sipHandler == null) {
			throw new IllegalArgumentException();
		}
		_sipHandler = sipHandler;
		_client = client;
		_intervalInSecs = intervalInSecs;
	}

	// --- methods
	@Override
	synchronized public void run() {
	}

	/**
	 * notifyAll is legal only inside this synchronized block.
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
