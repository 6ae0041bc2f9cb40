package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;

/**
 * Base class of all C2Call events.
 * Implementors of your listeners are supposed to dynamically cast the
 * specific events using the getEventType() method to check whether it's something
 * to react on.
 * @see IC2CallEvent, C2CallEventType
 */
public abstract class C2CallEvent extends IC2CallEvent.Stub{
	
	/**
	 * The type is fixed at construction and has no setter, so each subclass passes its own
	 * constant to this constructor.
	 */
	private C2CallEventType _type;
	
	public C2CallEvent(C2CallEventType type){
		_type = type;
	}
	
	/**
	 * Retrieves the specific type of an event.
	 * Convenient when writing an event-listener to check which
	 * event you got.
	 * @return {@link C2CallEventType}
	 */
	public C2CallEventType getEventType(){
		return _type;
	}


}
