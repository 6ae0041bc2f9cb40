/*
 * Mirrors a call-history update from the C2Call client into the in-memory RecentCache and the
 * calls table of EventContentProvider, then logs how many calls arrived. The parent listener is
 * handed to the base class, and the CallHistoryProvider field is only stored and returned here.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.calls.CallHistoryProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.RecentCache;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallHistoryUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class CallsEventListener extends BaseEventListener {
	
	private CallHistoryProvider _callHistoryProvider;

	public CallsEventListener(C2CallEventListener parent) {
		super(parent);
	}
	
	public void setCallHistoryProvider(CallHistoryProvider callHistoryProvider) {
		_callHistoryProvider = callHistoryProvider;
	}
	
	public CallHistoryProvider getCallHistoryProvider() {
		return _callHistoryProvider;
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// Any other event type trips the assertion when assertions are enabled and is otherwise
		// ignored, so neither the cache nor the table is touched.
		if (event.getEventType() != C2CallEventType.CallHistoryUpdate)
			assert false;
		else {
			final CallHistoryUpdateEvent e 	= (CallHistoryUpdateEvent)event;
			final List<Call> rawCalls 		= e.getCalls();
			// The cache receives the same list that is bulk-inserted below, so both stores reflect
			// one update, with the cache written first.
			RecentCache.instance().setRecentCalls(rawCalls);
			FriendCallerApp.getAppContext().getContentResolver().bulkInsert(EventContentProvider.createCallsUri(), EventContentProvider.toContentValues(rawCalls));
			Ln.d("fc_eventlistener", "CALLS: %d", rawCalls.size());
		}
	}

}
