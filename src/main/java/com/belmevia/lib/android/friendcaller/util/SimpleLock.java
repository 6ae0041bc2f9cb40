package com.belmevia.lib.android.friendcaller.util;

/**
 * A boolean that threads can wait on. The waits return true when the value was reached and false
 * when the time ran out; a timeout of 0 waits for ever.
 */
public class SimpleLock {
	private boolean _value;
	
	public SimpleLock() {
		this(false);
	}
	
	public SimpleLock(boolean value) {
		_value = value;
	}
	
	public synchronized void setValue(boolean value) {
		_value = value;
		notifyAll();
	}
	
	public synchronized boolean isTrue() {
		return _value;
	}
	
	public boolean waitUntilTrue(long msTimeout) {
		return waitUntil(true, msTimeout);
	}
	
	public boolean waitUntilFalse(long msTimeout) {
		return waitUntil(false, msTimeout);
	}
	
	private synchronized boolean waitUntil(boolean value, long msTimeout) {
		long end = System.currentTimeMillis() + msTimeout;
		try {
			while(_value != value) {
				if(msTimeout <= 0) {
					wait();
				}
				else {
					long left = end - System.currentTimeMillis();
					if(left <= 0) {
						break;
					}
					wait(left);
				}
			}
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return _value == value;
	}
}
