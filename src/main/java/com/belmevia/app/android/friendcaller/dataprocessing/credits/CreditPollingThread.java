/*
 * Background thread that asks FriendCallerServiceMediator to refresh the user's credit, then waits
 * up to the given interval on a private lock, and repeats while active. The constructor marks it
 * active; setActive(false) clears the flag and wakes the wait, and an interrupt also ends the
 * loop.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.credits;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.androidlog.Ln;

public class CreditPollingThread extends Thread {
	
	
	//  MEMBERS
	
	private boolean _active  = false;
	
	private long _interval;
	
	private Object _waitLock = new Object();
	
    //  CONSTRUCTION
	
	public CreditPollingThread(long interval) {
		_interval = interval;
		_active  = true;
	}

	@Override
	public synchronized void run() {
		Ln.d("fc_tmp", "---- Starting credit polling...");
		while(_active) {
			FriendCallerServiceMediator.instance().refreshUserCredit();
			try {
				synchronized (this._waitLock) {
					if (_active) {
						// A timed wait instead of a sleep lets setActive(false) cut the pause
						// short through notifyAll, and checking _active under the lock means a
						// stop that has already happened does not start a new full wait.
						_waitLock.wait(_interval);
					}
				}				
			}
			catch(InterruptedException e) {
				Ln.d("fc_tmp", "---- Interrupted credit polling...");
				_active = false;
			}
			
		}
		Ln.d("fc_tmp", "---- Stopping credit polling.");
		
	}

	//  IMPLEMENTATION
	
	
	public void setActive(boolean value) {
		_active = value;
		
		if(!_active) {
			synchronized (_waitLock) {
				_waitLock.notifyAll();				
			}
		}
	}
	
	public boolean isActive() {
		return _active;
	}
	
	
}
