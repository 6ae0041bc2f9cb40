/*
 * Size-bounded map that evicts its eldest entry whenever an insert pushes it past the capacity
 * given at construction. With LinkedHashMap's default insertion order, eldest means first
 * inserted.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private int _cacheSize;
	
	public Cache(int cacheSize) {
		super(cacheSize);
		this._cacheSize = cacheSize;
	}

	public int getCacheSize(){
		return _cacheSize;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		if (size() > _cacheSize) {
			return true;
		}

		return false;
	}

}
