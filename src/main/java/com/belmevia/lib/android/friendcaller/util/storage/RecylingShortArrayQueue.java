/*
 * Keeps a FIFO of fixed-length short arrays, copying each enqueued array into storage taken from a
 * pool of spent arrays, so callers can reuse their own buffers. recycleFirst removes the head and
 * hands it to the pool while the pool is below its limit. A running count of enqueued arrays gives
 * how far the head has advanced. Every public method locks on the instance.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.LinkedList;

public class RecylingShortArrayQueue {
	
	private LinkedList<short[]> _queue = new LinkedList<short[]>();
	private LinkedList<short[]> _recyclingStation = new LinkedList<short[]>();
	private long _addedElements = 0;
	int _recyclingStationSize;
	int _elementSize;
	
	public RecylingShortArrayQueue(int recyclingStationSize, int elementSize){
		_recyclingStationSize = recyclingStationSize;
		_elementSize = elementSize;
	}
	
	public synchronized void enqueue(short[] array){
		// Only arrays of exactly elementSize are accepted, which keeps every pooled array the
		// right length for reuse.
		if(array.length != _elementSize){
			throw new IllegalStateException();
		}
		
		short[] _array = getNewArray();
		System.arraycopy(array, 0, _array, 0, _array.length);
		_queue.add(_array);
		++_addedElements;
	}
	
	public synchronized void recycleFirst(){
		if(!_queue.isEmpty()){
			short[] top = _queue.poll();
			// Once the pool is at its limit, the removed array is simply dropped.
			if(_recyclingStation.size() < _recyclingStationSize){
				_recyclingStation.add(top);
			}
		}
	}
	
	public synchronized short[] peek(){
		return _queue.peek();
	}
	
	public synchronized short[] peekAhead(){
		return size() < 2 ? null : _queue.get(1);
	}
	
	public synchronized int size(){
		return _queue.size();
	}
	
	/**
	 * Counts the arrays already removed: with 10 enqueued and 3 still queued this is 7, and
	 * getTraceHeadPositionInElements turns it into 7 × elementSize.
	 */
	public synchronized long getTraceHeadPositionInArrays(){
		return _addedElements - _queue.size();
	}
	
	public synchronized boolean isEmpty(){
		return _queue.isEmpty();
	}

	public synchronized long getTraceHeadPositionInElements() {
		return getTraceHeadPositionInArrays() * _elementSize;
	}
	
	private short[] getNewArray(){
		return !_recyclingStation.isEmpty() ? _recyclingStation.poll() : new short[_elementSize]; 
	}
	
}
