/*
 * Rebuilds a flat call list keyed by event id from the per-user histories of an
 * EventHistoryHandler.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.calls;

import com.belmevia.app.android.friendcaller.dataprocessing.events.EventHistoryHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.events.EventProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Call;

import java.util.Map;

public class CallHistoryProvider extends EventProvider<Call> {

	public void feed(EventHistoryHandler<Call> rawCalls, boolean notifyChanges) {
		clear();
		Map<String, StringKeyItemsProvider<Call>> data = rawCalls.getData();
		// Holds the map's monitor while iterating, so code that changes the map under the same
		// lock cannot interleave.
		synchronized(data) {
			for(StringKeyItemsProvider<Call> curHistory : data.values()) {
				Map<String, Call> items = curHistory.getItems();
				if(items != null) {
					for(Call curCall : items.values()) {
						// False defers notification; at most one external change event is sent
						// after the whole rebuild.
						addItem(curCall.getEventId(), curCall, false);
					}
				}
			}
		}
		if(notifyChanges) {
			notifyExternalChange();
		}
	}	
}
