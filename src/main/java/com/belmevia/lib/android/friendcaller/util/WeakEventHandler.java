/*
 * Broadcasts an argument to listeners held as weak keys of a synchronized WeakHashMap, so
 * collected listeners drop out without being removed. It also remembers the last argument that
 * reached every listener.
 */
package com.belmevia.lib.android.friendcaller.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakEventHandler<ArgType> {
	// ///////////////////////////////////////////////////////////////////
	// Members
	// ///////////////////////////////////////////////////////////////////
	private Map<OnEventListener<ArgType>, Object> _listeners = Collections.synchronizedMap(new WeakHashMap<OnEventListener<ArgType>, Object>());
	private Set<OnEventListener<ArgType>> _notifySet = new HashSet<OnEventListener<ArgType>>();
	/**
	 * A shared placeholder value; only the map's keys matter.
	 */
	private Object _dummyValue = new Object();
	private ArgType _lastValue;
	
	// ///////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////
	public synchronized ArgType getLastValue(){
		return _lastValue;
	}

	public synchronized void notifyEvent(final ArgType arg){
		try {
			//notify but use a clone of the set
			_notifySet.clear();
			// Listeners are copied first, so one that adds or removes listeners during its
			// callback changes the map, not the set being iterated.
			_notifySet.addAll(_listeners.keySet());
			for(final OnEventListener<ArgType> curListener : _notifySet){
				if(curListener != null){
					curListener.onEvent(arg);
				}
			}
			_notifySet.clear();
			// Set only after every listener has returned; if one throws, later listeners are
			// skipped and the previous value stays.
			_lastValue = arg;
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public synchronized int getListenerCount(){
		return _listeners.size();
	}
	
	/**
	 * WeakHashMap compares keys with equals and hashCode, so listeners that are equal count as
	 * one.
	 */
	public synchronized void addListener(final OnEventListener<ArgType> listener){
		if(!containsListener(listener)){
			_listeners.put(listener, _dummyValue);
		}
	}
	
	public synchronized boolean removesListener(final OnEventListener<ArgType> listener){
		try {
			_listeners.remove(listener);
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;					
	}

	private synchronized boolean containsListener(final OnEventListener<ArgType> listener){
		try {
			return _listeners.containsKey(listener);			
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}	
}
