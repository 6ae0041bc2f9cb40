package com.telnevex.util;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

/**
 * Process-wide pool of byte arrays grouped by length, holding at most _capacity arrays in total.
 * The RTP receiver takes its payload arrays from here, and the players hand them back once decoded.
 */
public class ByteArrayDepot {

	private static ByteArrayDepot __instance = new ByteArrayDepot(64);

	public static ByteArrayDepot instance(){
		return __instance;
	}

	private Map<Integer, Queue<byte[]>> _arrays = new TreeMap<Integer, Queue<byte[]>>();
	private int _capacity;

	public ByteArrayDepot(int capacity){
		_capacity = capacity;
	}

	/**
	 * Returns a pooled array of exactly that length, or a new one when none is pooled. Pooled
	 * arrays keep their old contents.
	 */
	public synchronized byte[] getArray(int size){
		Queue<byte[]> section = _arrays.get(size);
		return (section == null || section.isEmpty()) ? new byte[size] : section.poll();
	}

	/**
	 * Once the total reaches capacity, the array is refused and false is returned.
	 */
	public synchronized boolean deposit(byte[] array){
		if(array == null || size() >= _capacity)
			return false;

		Queue<byte[]> section = _arrays.get(array.length);
		if(section == null){
			section = new LinkedList<byte[]>();
			_arrays.put(array.length, section);
		}
		section.add(array);
		return true;
	}

	public synchronized void clear(){
		_arrays.clear();
	}

	public synchronized int size(){
		int size = 0;
		for(Queue<byte[]> curSection : _arrays.values()){
			size += curSection.size();
		}
		return size;
	}
}
