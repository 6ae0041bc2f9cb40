package com.belmevia.lib.android.friendcaller.c2callclient.events;

/**
 * Enumeration of all types of events thrown by the underlying C2Call service.
 * Clients should use the getEventType() method of the C2CallEvent object to determine
 * whether to react on a certain type of event.
 */
public enum C2CallEventType {
	/**
	 * None is what create() returns for any unmatched value, and also for -1.
	 */
	None(-1),
	/**
	 * Incoming call
	 */
	Ring(0),
	HangUp(1),
	/**
	 * The phone call has been set-up
	 */
	Connected(2),
	/**
	 * The phone call couldn't be set-up at all.
	 */
	ConnectionFailed(3),
	/**
	 * A phone-call is currently ringing.
	 */ 
	Ringing(4),
	/**
	 * Incoming chat message
	 */
	MessageIn(5),

	NotifyStatusChanged(6),
	/**
	 * Carries a message that needs to be inserted.
	 */
	InsertMessage(7),
	
	Call(8),
	Payment(9),
	Generic(10),
	FriendsUpdate(11),
	HandleInvite(12),
	Error(13),
	Info(14),
	ContactsUpdate(15),
	OpenInvites(16),
	CallHistoryUpdate(17),

	MessageHistoryUpdate(18),
	Presence(19),
	MissedCall(20),
	UserProfile(21),
	IncomingCall(22),
	RemoveFriend(23),
	RemoveContact(24),
	CreditsUpdate(25),
	Invite(26),
	FinishedInitialization(27),
	ConnectionLost(28),
	NewRelations(29),
	GroupCall(30),
	LoginSuccess(31),
	;
	
	private int _value;
	
	private C2CallEventType(int value){
		_value = value;
	}
	
	/**
	 * Maps a raw value to its event type, or None if no type matches.
	 */
	public static C2CallEventType create(int value){
		// This is a linear scan over all constants, so values must stay unique because the first
		// match wins. For example, create(5) gives MessageIn and create(99) gives None.
		for(C2CallEventType curType : C2CallEventType.values()){
			if(value == curType._value)
				return curType;
		}
		return None;
	}
}
