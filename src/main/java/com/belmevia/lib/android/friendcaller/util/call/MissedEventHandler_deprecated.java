/*
 * Records a sequence of missed flags for each id and replays it through a read cursor. setMissed
 * pushes the newest value to the front. isMissed returns the value at the cursor and advances it.
 * reset rewinds every cursor without clearing data.
 */
package com.belmevia.lib.android.friendcaller.util.call;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@Deprecated
public class MissedEventHandler_deprecated {
	private final Map<String, History> _missedEvents = new HashMap<String, History>();
	
	public MissedEventHandler_deprecated() {
	}
	
	public void setMissed(String id, boolean value) {
		History history = ensureEntry(id);
 		history.data.addFirst(value);
	}
	
	public History getHistory(String id) {
		return _missedEvents.get(id);
		
	}
	
	
	public void removeMissed(String id) {
		_missedEvents.remove(id);
	}
	
	public void reset() {
		for(History cur : _missedEvents.values()) {
			cur.reset();
		}
	}
	
	public boolean isMissed(String id) {
		boolean result = false;
		History history = getHistory(id);
		// Unknown ids and exhausted histories read as not missed. For example, after setMissed
		// true then false, successive reads give false, true, then false at the end.
		if(history != null && !history.isEof()) {
			result = history.get();
		}
		
		return result;
	}
	
	
	private History ensureEntry(String id) {
		History entry = _missedEvents.get(id);
		if(entry == null) {
			entry = new History();
			_missedEvents.put(id, entry);
		}

		return entry;
	}
	
	public static class History {
		public LinkedList<Boolean> data = new LinkedList<Boolean>();
		public int pos = 0;
		
		public boolean inc() {
			boolean inc = false;
			// The cursor stops at the end of the list; the return value tells whether it moved.
			if(pos >= data.size()) {
				inc = false;
			}
			else {
				++pos;
				inc = true;
			}
			return inc;
		}
		
		public boolean isEof() {
			return pos >= data.size();
		}
		
		public void reset() {
			pos = 0;
		}
		
		public boolean get() {
			boolean result = false;
			if(isEof()) {
				result = false;
			}
			else {
				result = data.get(pos);
				inc();
			}
			
			return result;
		}
		
	}
}
