/*
 * Wraps a list of call records in an event tagged CallHistoryUpdate, and getCalls() returns the
 * very list passed to the constructor rather than a copy.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Call;

import java.util.List;

public class CallHistoryUpdateEvent extends C2CallEvent {
	private final List<Call> _calls;	
	
	public CallHistoryUpdateEvent(List<Call> calls){
		super(C2CallEventType.CallHistoryUpdate);
		_calls = calls;
	}

	public  List<Call> getCalls(){
		return _calls;
	}
}
