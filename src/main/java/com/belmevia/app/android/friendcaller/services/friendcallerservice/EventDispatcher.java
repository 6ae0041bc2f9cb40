/*
 * Forwards each C2Call event it receives, as a C2Call listener, to every registered FriendCaller
 * listener, and drops listeners whose process has died. All three methods lock the same object, so
 * the set never changes while an event is being dispatched.
 */
package com.belmevia.app.android.friendcaller.services.friendcallerservice;

import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener;
import com.belmevia.lib.android.friendcaller.c2callclient.IC2CallEventListener;
import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;

import android.os.DeadObjectException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventDispatcher implements IC2CallEventListener {

	private Set<IFriendCallerEventListener> _listeners = new HashSet<IFriendCallerEventListener>();
	
	@Override
	public synchronized void onEvent(IC2CallEvent.Stub event) {
		for(Iterator<IFriendCallerEventListener> it = _listeners.iterator(); it.hasNext();) {
			IFriendCallerEventListener curListener = it.next();
			try {
				curListener.onEvent(IC2CallEvent.Stub.asInterface(event));
			} catch (DeadObjectException e) {
				e.printStackTrace();
				// Removing through the iterator drops the dead listener without breaking the loop;
				// any other exception leaves the listener registered.
				it.remove();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void addEventListener(IFriendCallerEventListener listener) {
		_listeners.add(listener);
	}

	/**
	 * Returns false when the listener was not registered, true after removing it.
	 */
	public synchronized boolean removeEventListener(IFriendCallerEventListener listener) {
		if(_listeners.contains(listener))
			_listeners.remove(listener);
		else
			return false;
		return true;	
	}

}
