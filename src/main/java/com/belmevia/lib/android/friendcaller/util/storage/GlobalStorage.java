/*
 * Static registry that stores each object under a new random UUID but only through a
 * SoftReference. get can therefore return a reference whose target the garbage collector has
 * cleared, or null for an unknown key, so callers must check both. No entry is ever removed here.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class GlobalStorage {
	public final static String DATA_LEAST_SIG_BITS = "com.belmevia.app.android.friendcaller.dataLeastSigBits";
	public final static String DATA_MOST_SIG_BITS = "com.belmevia.app.android.friendcaller.dataMostSigBits";
	public final static String DATA_CONTAINS_NON_PARCELABEL = "com.belmevia.app.android.friendcaller.dataNonParcelabel";

	
	private static HashMap<UUID, SoftReference<Object>> __storage = new HashMap<UUID, SoftReference<Object>>();	
	
    
    private static void put(UUID id, Object o){
    	__storage.put(id, new SoftReference<Object>(o));
    }
    
	public static SoftReference<Object> get(UUID id){
		return __storage.get(id);
	}
	
	public static UUID put(Object o){
		UUID id = UUID.randomUUID();
		put(id, o);
		
		return id;
	}

}
