/*
 * Pools short arrays by length in one shared instance. getArray hands out a pooled array of the
 * requested length, or a new one if none is pooled. deposit takes arrays back until the total
 * pooled across all lengths reaches the capacity, which is 32 for the shared instance.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class ShortArrayDepot {
	
	private static ShortArrayDepot __instance = new ShortArrayDepot(32);
	
	public static ShortArrayDepot instance(){
		return __instance;
	}

	private Map<Integer, Queue<short[]>> _arrays = new TreeMap<Integer, Queue<short[]>>();
	private int _capacity;
	
	private ShortArrayDepot(int capacity){
		setCapacity(capacity);
	}
	
	public void setCapacity(int capacity){
		_capacity = capacity;
	}

	public synchronized short[] getArray(int size){
		Queue<short[]> section = _arrays.get(size);
		// For an unseen length, the empty queue made here is not stored in the map, so a fresh
		// array is returned.
		if(section == null){
			section = new LinkedList<short[]>();
		}
		
		return section.isEmpty() ? new short[size] : section.poll();
	}
	
	public synchronized boolean deposit(short[] array){
		boolean deposited = false;
		// The limit counts arrays of every length together; when it is reached, the array is not
		// kept and false is returned.
		if(size() < _capacity){
			Queue<short[]> section = _arrays.get(array.length);
			if(section == null){
				section = new LinkedList<short[]>();
				_arrays.put(array.length, section);
			}
			
			section.add(array);
			deposited = true;
		}
		
		return deposited;
	}


	public synchronized void clear(){
		_arrays.clear();
	}
	
	/**
	 * Totals the queues of all lengths on each call.
	 */
	public int size(){
		int size = 0;
		for(Queue<short[]> curSection : _arrays.values()){
			size += curSection.size();
		}
		
		return size;
	}
}
