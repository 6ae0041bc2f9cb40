package com.belmevia.lib.android.nativertp.core;

/**
 * Receives the events of the native RTP context whose id getContextId() returns.
 */
public interface INativeRtpEventListener 
{
	void onNativeEvent(int eventId, int value);
	void onNativeEvent(int eventId, String value);
	void onNativeEvent(int eventId, Object value);
	
	long getContextId();
}
