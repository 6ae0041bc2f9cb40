/*
 * Process-wide synchronized map from UUID keys to any objects, held strongly until removed or
 * cleared; put(Object) stores under a fresh random key and returns it. KEY_LAST_PHOTO is random at
 * class load, so it differs on each run.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalDepot {
	private static Map<UUID, Object> _depot = Collections.synchronizedMap(new HashMap<UUID, Object>());
	
	public static final UUID KEY_LAST_PHOTO = UUID.randomUUID();
	
	public static Object remove(UUID key){
		return _depot.remove(key);
	}
	
	public static void clear(){
		_depot.clear();
	}
	
	public static void put(UUID key, Object value){
		_depot.put(key, value);
	}
	
	public static Object get(UUID key){
		return _depot.get(key);
	}
	
	public static UUID put(Object value){
		UUID id = UUID.randomUUID();
		put(id, value);
		
		return id;
	}
}
