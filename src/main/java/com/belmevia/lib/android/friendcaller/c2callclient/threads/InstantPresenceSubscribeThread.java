/*
 * Keeps an instant-presence subscription alive: it sends a SIP subscribe, waits the configured
 * interval, and repeats while the thread is active. start sets the active flag before the thread
 * begins. setActive(false) both clears the flag and wakes the wait, so the loop ends without
 * sitting out the interval.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.androidlog.Ln;

import javax.sip.Dialog;

public class InstantPresenceSubscribeThread extends Thread{
	private Dialog _subscribeDialog;
	private volatile boolean _active = false;
	private final Object _waitLock = new Object();
	private final SipHandler _sipHandler;
	private final int _intervalInSecs;
	
	public InstantPresenceSubscribeThread(SipHandler sipHandler, int intervalInSecs){
		if(sipHandler == null)
			throw new IllegalArgumentException();
		
		_sipHandler = sipHandler;
		_intervalInSecs = intervalInSecs;
		
		Ln.d("fc_mediator", "InstantPresenceSubscribeThread.<init> - done");
	}
	
	@Override
	public synchronized void start(){
		// Set before super.start so the loop condition is already true when run begins.
		_active = true;
		super.start();
	}
	
	/**
	 * Blocks until the handler reports registration before sending the first subscribe. Because
	 * run is synchronized, it holds this object's monitor for its whole loop, so an outside call
	 * to sendSubscribe waits until the loop ends.
	 */
	@Override
	public synchronized void run(){
		try{
			_sipHandler.waitForRegister();
			while(_active){
				Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... - thread: %s",
						Thread.currentThread());
				sendSubscribe();
				synchronized(_waitLock){
					_waitLock.wait(_intervalInSecs * 1000);
				}
				Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... done. active: %b - thread: %s",
						_active,
						Thread.currentThread());
			}
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}finally{
			// Clears the flag however the loop ends, so isActive reports false after an interrupt.
			_active = false;
		}
	}
	
	public synchronized void sendSubscribe(){
		try{
			// The expiry is 330 s unless the interval is 270 s or more, in which case the interval
			// plus 30 s is used. Example: an interval of 60 gives 330, and 300 gives 330.
			int expire = 5 * 60 + 30;
			
			if(_intervalInSecs + 30 >= 5 * 60)
				expire = _intervalInSecs + 30;
			
			Ln.d("fc_mediator", "InstantPresenceSubscribeThread.sendSubscribe - thread: %s",
						Thread.currentThread());
			
			Ln.d("fc_mediator", "InstantPresenceSubscribeThread.sendSubscribe - Dialog is invalid -> create a new one.");
			
			_subscribeDialog = _sipHandler.sendSubscribe(expire);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void setActive(boolean active){
		// The flag change and notifyAll happen under _waitLock, the monitor the loop waits on, so
		// the sleeping loop wakes and rechecks _active.
		synchronized (_waitLock) {
			_active = active;
			_waitLock.notifyAll();
		}
	}
	
	public boolean isActive(){
		return _active;
	}
}
