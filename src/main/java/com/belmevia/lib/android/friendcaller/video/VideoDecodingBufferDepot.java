/*
 * Keeps a fixed number of slots of direct ByteBuffers so decoded frames can reuse memory.
 * getBuffer hands out, and empties the slot of, the first pooled buffer big enough for a request,
 * or else allocates a new direct buffer; deposit puts a buffer back into the first empty slot.
 * Each slot has an age that counts how many requests found its buffer too small, and a buffer
 * older than 80% of the capacity is dropped. A shared instance with six slots is reached through
 * instance().
 */
package com.belmevia.lib.android.friendcaller.video;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoDecodingBufferDepot {
	private static VideoDecodingBufferDepot __instance = new VideoDecodingBufferDepot(6);
	private int _capacity;
	private int _maxAge;
	private int _size;
	private ArrayList<ByteBuffer> _buffers = null;
	private int [] _ages = null;
	
	
	
	public static VideoDecodingBufferDepot instance() {
		return __instance;
	}
	
	public VideoDecodingBufferDepot(int capacity) {
		setCapacity(capacity);
	}
	
	public void setCapacity(int capacity) {
		_size = 0;
		_capacity = capacity;
		// With the default capacity of 6, this is (int) 4.8 = 4, so a buffer is dropped on the
		// fifth request it was too small for, when its age becomes 5 > 4.
		_maxAge = (int) (_capacity * 0.8);
		_buffers = new ArrayList<ByteBuffer>(capacity);
		_ages = new int[capacity];
		
		// Every slot starts as null so set(idx, ...) can address it by index; null marks an empty
		// slot throughout the class.
		for (int i = 0; i < capacity; ++i)
			_buffers.add(null);
	}
	
	/**
	 * Only empties the slot; the age is reset when deposit fills the slot again.
	 */
	private void remove(int idx) {
		_buffers.set(idx, null);
		--_size;
	}
	
	/**
	 * The returned buffer is cleared and no longer pooled. The scan stops at the first match, so
	 * slots after it do not age on that request. When nothing fits, a fresh buffer of exactly the
	 * requested size is returned.
	 */
	public synchronized ByteBuffer getBuffer(int size) {
		for (int i = 0; i < _buffers.size(); ++i) {
			final ByteBuffer curBuffer = _buffers.get(i);
			if (curBuffer == null)
				continue;
			curBuffer.clear();

			if (curBuffer.capacity() >= size) {
				remove(i);
				return curBuffer;
			}
			
			// Drop buffers that were too small for too many requests
			++_ages[i];
			if (_ages[i] > _maxAge) {
				remove(i);
			}
		}
		
		return createNewBuffer(size);

	}
	
	private synchronized ByteBuffer createNewBuffer(int size) {
		return ByteBuffer.allocateDirect(size);
	}
	
	/**
	 * Returns false for null or when every slot is taken, and in that case the buffer is not kept.
	 */
	public synchronized boolean deposit(ByteBuffer buffer) {
		if (buffer == null)
			return false;
		
		for (int i = 0; i < _buffers.size(); ++i) {
			if(_buffers.get(i) == null) {
				_buffers.set(i, buffer);
				_ages[i] = 0;
				++_size;
				
				return true;
			}
		}
		return false;
	}
	
	public synchronized void clear() {
		for (int i = 0; i < _buffers.size(); ++i) {
			_buffers.set(i, null);
			
		}
		for (int i = 0; i < _ages.length; ++i) {
			_ages[i] = 0;
			
		}
		_size = 0;
	}
	
	public int size() {
		return _size;
	}

	/**
	 * Sums the capacities of the pooled buffers, not their contents; rewinding each buffer is a
	 * side effect.
	 */
	public synchronized long getSizeInBytes() {
		long size = 0;
		for (int i = 0; i < _buffers.size(); ++i) {
			ByteBuffer curBuffer = _buffers.get(i);
			if (curBuffer != null) {
				curBuffer.rewind();
				size += _buffers.get(i).capacity();
			}
		}
		return size;
	}	
	
	@Override 
	public String toString() {
		// Lists each filled slot as "capacity/age, ".
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < _buffers.size(); ++i) {
			final ByteBuffer curBuffer = _buffers.get(i);
			if (curBuffer != null) {
				curBuffer.rewind();
				int capacity = curBuffer != null ? curBuffer.capacity() : -1;
				int curAge = _ages[i];
				s.append(capacity).append("/").append(curAge).append(", ");
			}
		}
		return s.append("]").toString();
	}
}
