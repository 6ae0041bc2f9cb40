package com.belmevia.lib.android.friendcaller.util;

/**
 * A thread that runs internalRun and then tells its listener, also when internalRun threw.
 */
public abstract class CallbackThread extends Thread {
	private IThreadFinishedListener _listener;
	
	public CallbackThread() {
		this(null);
	}
	
	public CallbackThread(IThreadFinishedListener listener) {
		_listener = listener;
	}
	
	protected abstract void internalRun();
	
	@Override
	public void run() {
		try {
			internalRun();
		}
		finally {
			if(_listener != null) {
				_listener.onThreadFinished(this);
			}
		}
	}
}
