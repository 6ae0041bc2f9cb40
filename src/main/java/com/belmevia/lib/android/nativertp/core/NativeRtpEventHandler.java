/*
 * Routes events from the native RTP engine to Java listeners: each static onNativeEvent overload
 * walks the single shared instance's listener list and calls every listener whose getContextId()
 * equals the event's context id.
 */
package com.belmevia.lib.android.nativertp.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The native RTP engine reports its events through the static onNativeEvent methods; each is
 * handed on to the listeners of that event's context.
 */
public class NativeRtpEventHandler 
{
	private static NativeRtpEventHandler __instance = new NativeRtpEventHandler();
	
	/**
	 * A copy-on-write list lets onNativeEvent iterate over a snapshot while listeners are added or
	 * removed, without locking.
	 */
	private final List<INativeRtpEventListener> _listeners = new CopyOnWriteArrayList<INativeRtpEventListener>();
	
	public static NativeRtpEventHandler instance()
	{
		return __instance;
	}
	
	public void addListener(INativeRtpEventListener listener)
	{
		// Skips a listener that is already in the list, so it is not told of the same event twice.
		if(!_listeners.contains(listener))
			_listeners.add(listener);
	}
	
	public void removeListener(INativeRtpEventListener listener)
	{
		_listeners.remove(listener);
	}
	
	public static void onNativeEvent(long contextId, int eventId, int value)
	{
		for(INativeRtpEventListener cur : __instance._listeners)
		{
			if(cur.getContextId() == contextId)
				cur.onNativeEvent(eventId, value);
		}
	}
	
	public static void onNativeEvent(long contextId, int eventId, String value)
	{
		for(INativeRtpEventListener cur : __instance._listeners)
		{
			if(cur.getContextId() == contextId)
				cur.onNativeEvent(eventId, value);
		}
	}
	
	public static void onNativeEvent(long contextId, int eventId, Object value)
	{
		for(INativeRtpEventListener cur : __instance._listeners)
		{
			if(cur.getContextId() == contextId)
				cur.onNativeEvent(eventId, value);
		}
	}
}
