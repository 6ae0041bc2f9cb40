package com.belmevia.lib.android.friendcaller.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map: each key has one value and each value one key. Adding a pair drops the
 * pairs that held its key or its value before.
 */
public class BiMap<K, V> {
	private final Map<K, V> _values = new HashMap<K, V>();
	private final Map<V, K> _keys = new HashMap<V, K>();
	
	/**
	 * False if the pair was there already.
	 */
	public synchronized boolean add(K key, V value) {
		if(_values.containsKey(key) && (value == null ? _values.get(key) == null : value.equals(_values.get(key)))) {
			return false;
		}
		removeKey(key);
		removeValue(value);
		_values.put(key, value);
		_keys.put(value, key);
		return true;
	}
	
	public synchronized boolean removeKey(K key) {
		if(!_values.containsKey(key)) {
			return false;
		}
		_keys.remove(_values.remove(key));
		return true;
	}
	
	public synchronized boolean removeValue(V value) {
		if(!_keys.containsKey(value)) {
			return false;
		}
		_values.remove(_keys.remove(value));
		return true;
	}
	
	public synchronized V getValue(K key) {
		return _values.get(key);
	}
}
