/*
 * Specialises the generic SAX event-history handler for calls: each event becomes a new Call, and
 * sub-event type strings map through CallEventType.create.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.CallEventType;

public class SaxCallHistoryHandler extends SaxEventHistoryHandler<Call, CallEventType	>{

	@Override
	protected CallEventType getSubEventType(String subEventType) {
		return CallEventType.create(subEventType);
	}

	@Override
	protected Call createEvent() {
		return new Call();
	}

}
