/*
 * Direction of a call; In and Out convert to and from the strings CallIn and CallOut.
 */
package com.belmevia.lib.android.friendcaller.common;

public enum CallEventType {	
	None,	
	In,
	Out;

	public static final String __in					= "CallIn";
	public static final String __out				= "CallOut";
	
	/**
	 * Unknown strings return null, since None is never produced. A null argument throws
	 * NullPointerException at equals.
	 */
	public static CallEventType create(String eventTypeString) {
		CallEventType result = null;
		if(eventTypeString.equals(__in)) {
			result = CallEventType.In;
		}
		else if(eventTypeString.equals(__out)) {
			result = CallEventType.Out;
		}
		else {
			assert(false);
		}
		
		return result;
	}
	
	public String toString() {
		String result = "";
		switch(this) {
			case In:
				result = __in;
			break;
			case Out:
				result = __out;
			break;
			default:
				// None prints a marker rather than a parseable name, so create(toString()) gives
				// back the same value only for In and Out.
				result = "***None";
			break;
		}
		return result;
	}
}
