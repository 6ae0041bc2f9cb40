/*
 * Kinds of message and call events, each paired with its stored string, with a lookup from that
 * string and a test for the call kinds.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public enum MessageEventType {
	/**
	 * None has a null value, so create never returns it and toString returns null for it.
	 */
	None(null), 
	MessageIn("MessageIn"), 
	MessageOut("MessageOut"), 
	CallIn("CallIn"), 
	CallOut("CallOut");

	private String _value;
	private static MessageEventType[] __values;

	MessageEventType(String value) {
		_value = value;
	}

	public String value() {
		return _value;
	}

	public static MessageEventType create(String value) {
		if (__values == null) {
			// values() returns a new array on every call, so the array is cached on the first
			// lookup.
			__values = values();
		}
		if (!StringExtra.isNullOrEmpty(value)) {
			for (MessageEventType cur : __values) {
				// The match is exact and case-sensitive; "messagein" gives null.
				if (value.equals(cur.value())) {
					return cur;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public boolean isCall() {
		return this == CallIn || this == CallOut;
	}
	
	@Override
	public String toString() {
		return _value;
	}

}
