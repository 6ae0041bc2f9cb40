/*
 * Stores up to a fixed number of items in a circular array. enqueue writes at _last and dequeue
 * reads at _first, both wrapping modulo capacity, while _size tells a full buffer from an empty
 * one when the two indices meet. A full buffer refuses new items instead of overwriting. The
 * iterator walks _size items from _first without removing them.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Fixed-capacity FIFO ring buffer.
 *
 * @param <T>
 */
public class RingBuffer<T> implements Iterable<T> {


	/**
     * Number of stored elements
     */
    private int _size = 0;
 
    /**
     * Position of the first element
     */
    private int _first = 0;
 
    /**
     * Position to put the next element in
     */
    private int _last = 0;
 
    /**
     * Data container
     */
    private Object[] _data;
 
    public RingBuffer(int capacity) {
        super();
        this._data = new Object[capacity];
    }
 
    public boolean isEmpty() {
        return (this._size == 0);
    }
 
    public int size() {
        return this._size;
    }
 
    public synchronized boolean enqueue(T item) {
 
        // Fullness is judged by the count, because _first equals _last both when empty and when
        // full.
        if (this._size == this._data.length) {
            return false;
        } else {
            this._data[this._last] = item;
            // With capacity 4 and _last at 3, the next write position wraps to 0.
            this._last = (this._last + 1) % (this._data.length);
            ++this._size;
            return true;
        }
    }
 
    @SuppressWarnings("unchecked")
    public synchronized T dequeue() {
        T item = null;
  
        if (!isEmpty()) {
            item = (T) this._data[this._first];
            // Clearing the slot drops the buffer's reference so the item can be collected.
            this._data[this._first] = null;
            --this._size;
            this._first = (this._first + 1) % (this._data.length);
           
        }
        
        return item;
    }
 
    /**
     * Only the counters are reset, so the slots keep their old references until they are
     * overwritten.
     */
    public synchronized void clear(){
    	_size = 0;
    	_first = 0;
    	_last = 0;
    }
    
    @Override
    public Iterator<T> iterator() {
        return new RingBufferIterator();
    }
 
    /**
     * Reads the live fields, so an enqueue or dequeue during iteration changes which items come
     * back.
     */
    private class RingBufferIterator implements Iterator<T> {
 
        private int index = 0;
 
        @Override
        public boolean hasNext() {
            return index < _size;
        }
 
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
 
        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            if(!hasNext())
                throw new NoSuchElementException();
            // index counts from the head: with _first at 3 and capacity 4, the second item sits at
            // (3 + 1) % 4 = 0.
            return (T) _data[(_first + index++) % _data.length];
        }
 
    }

}
