/*
 * Keeps one StringKeyItemsProvider of events per user id, with one shared store for calls and one
 * for messages. Each history is found by user id and holds events keyed by event id. Every
 * operation locks the synchronized map itself, so compound steps such as look-up-then-create and
 * batch inserts cannot interleave with one another. Batch adds hold back per-event notifications
 * and can notify all histories once at the end.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.events;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventHistoryHandler<T extends Event> {

	
	//  SINGLETON
	
	private static EventHistoryHandler<Call> __instanceCalls = new EventHistoryHandler<Call>();
	private static EventHistoryHandler<Message> __instanceMessages = new EventHistoryHandler<Message>();
	
	public static EventHistoryHandler<Call> instanceCalls() {
		return __instanceCalls;
	}
	
	public static EventHistoryHandler<Message> instanceMessages() {
		return __instanceMessages;
	}
	
	//  MEMBERS
	
	private Map<String, StringKeyItemsProvider<T>> _data = Collections.synchronizedMap(new HashMap<String, StringKeyItemsProvider<T>>());
	
	
	//  IMPLEMENTATION
	
	
	public Map<String, StringKeyItemsProvider<T>> getData() {
		return _data;
	}

	public void add(T event, boolean notify) {
		synchronized (_data) {
			// This overload also creates a missing history, so the first event for a new user id
			// starts that user's history.
			StringKeyItemsProvider<T> item = getHistory(event.getUserid());
			item.addItem(event.getEventId(), event, notify);
		}
	}

	public void addAll(Collection<T> events, boolean notify) {
		synchronized (_data) {
			for(T cur : events) {
				// Passing false defers notification to the single notifyExternalChange call below,
				// so listeners see one update per batch.
				add(cur, false);
			}
			
			if(notify) {
				notifyExternalChange();
			}
		}		
	}

	public StringKeyItemsProvider<T> getHistory(String userid) {
		return getHistory(userid, false, null);
	}
	
	/**
	 * An unknown id always gets a new empty history that is stored and returned, whatever create
	 * is; isNew, when given, reports whether that happened.
	 */
	public StringKeyItemsProvider<T> getHistory(String userid, boolean create, Out<Boolean> isNew) {
		synchronized (_data) {
			StringKeyItemsProvider<T> item = _data.get(userid);
			
			if(isNew != null) {
				isNew.value = (item == null);
			}
			if(item == null) {
				item = new StringKeyItemsProvider<T>();
				_data.put(userid, item);
			}
			
			return item;
		}
	}

	public void clearAll() {
		synchronized (_data) {
			_data.clear();			
		}
	}

	public void clear(String userid) {
		synchronized (_data) {
			_data.remove(userid);
		}		
	}

	public void notifyExternalChange() {
		synchronized (_data) {
			// Every user's history is notified, not only the ones the last batch touched.
			for(StringKeyItemsProvider<T> cur : _data.values()) {
				cur.notifyExternalChange();
			}
		}		
	}

}
