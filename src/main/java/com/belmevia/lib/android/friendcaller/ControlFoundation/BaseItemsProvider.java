/*
 * Keeps a sorted key-value map and notifies weakly held listeners after changes. Mutators take a
 * notifyChanges flag that defaults to true, and suspend(true) makes every notification a silent
 * no-op until cleared. Listeners get this provider and the live map, not a copy, on registration,
 * on each notified change and on requestRefresh.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class BaseItemsProvider<K, V> implements IItemsProvider<K, V> {
	private boolean _isSuspended = false;
	/**
	 * A TreeMap with no comparator orders keys by their natural ordering, so K must be Comparable;
	 * a null key makes put throw NullPointerException, which is why getItem and removeItem check
	 * for null first.
	 */
	private SortedMap<K, V> _items = Collections.synchronizedSortedMap(new TreeMap<K, V>());
	
	private final Set<WeakReference<IItemsChangedListener<K, V>>> _listItemsChangedListeners = new HashSet<WeakReference<IItemsChangedListener<K, V>>>();

	protected synchronized void fireItemsChangedEvent() {
		// Changes made while suspended are dropped, not queued; after suspend(false), call
		// notifyExternalChange to push the current state.
		if(_isSuspended){
			Ln.d("fc_tmp", "fireItemsChangedEvent() - Provider is suspended -> igonre (%s)", this.getClass().getName());
			return;
		}
		
			// Exceptions from a listener are not caught here, so they reach the mutating caller
			// and the listeners after it are skipped.
			for (WeakReference<IItemsChangedListener<K, V>> curListenerRef : _listItemsChangedListeners) {
				IItemsChangedListener<K, V> curListener = curListenerRef.get();
				if (curListener == null)
					continue;
				else
					curListener.onItemsChanged(this, _items);
		}
	}

	@Override
	public synchronized boolean isNullOrEmpty() {
		return (_items == null || _items.isEmpty());
	}

	@Override
	public synchronized boolean requestRefresh(IItemsChangedListener<K, V> listener) {
		if (isListenerRegistered(listener)) {
			listener.onItemsChanged(this, _items);
			return true;
		} else
			return false;
	}

	@Override
	public synchronized void addItemsChangedListener(
			IItemsChangedListener<K, V> listener) {
		// A listener that is already registered is neither added again nor re-notified.
		if(!isListenerRegistered(listener)){
			_listItemsChangedListeners.add(new WeakReference<IItemsChangedListener<K, V>>(
					listener));
			listener.onItemsChanged(this, _items);
		}
	}

	public synchronized boolean isListenerRegistered(IItemsChangedListener<K, V> listener){
		boolean res=false;
		for (WeakReference<IItemsChangedListener<K, V>> curListenerRef : _listItemsChangedListeners) {
			if(curListenerRef.get() != null){
				if(curListenerRef.get() == listener){
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
	@Override
	public synchronized void removeItemsChangedListener(
			IItemsChangedListener<K, V> listener) {
		// The set holds weak references, so match on the referenced listener
		Iterator<WeakReference<IItemsChangedListener<K, V>>> iterator = _listItemsChangedListeners.iterator();
		// Every entry for the listener is removed; entries whose listener was collected stay in
		// the set.
		while (iterator.hasNext()) {
			IItemsChangedListener<K, V> curListener = iterator.next().get();
			if (curListener != null && curListener == listener) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the live map, so changes made through it bypass notification.
	 */
	@Override
	public synchronized SortedMap<K, V> getItems() {
		if(_items == null){
			assert false;
			return null;
		}else 
			return _items;
	}

	@Override
	public synchronized V getItem(K key){
		if(key == null)
			return null;
		else
			return _items.get(key);
	}

	@Override
	public synchronized void addItem(K key, V value) {
		addItem(key, value, true);
	}

	@Override
	public synchronized void addItem(K key, V value, boolean notifyChanges) {
		_items.put(key, value);
		if(notifyChanges)
			fireItemsChangedEvent();
	}

	@Override
	public synchronized V removeItem(K key) {
		return removeItem(key, true);
	}

	@Override
	public synchronized V removeItem(K key, boolean notifyChanges) {
		if(key == null) 
			return null;
		
		V item = _items.remove(key);
		if(notifyChanges)			
			fireItemsChangedEvent();
		return item;
	}

	@Override
	public synchronized Collection<V> getSortedItems(Comparator<V> comparator) {
		if(_items == null){
			assert false;
			return null;
		}
		
		// A TreeSet keeps one element per group that compares as equal: for values A, B and C
		// where B and C compare as 0, the result holds two items, and the one met first in key
		// order is kept.
		TreeSet<V> sortedItems = new TreeSet<V>(comparator);
		
		for (V curItem : _items.values()) {
			sortedItems.add(curItem);
		}
		return sortedItems;
		
	}

	@Override
	public synchronized void feed(Map<K, V> items) {
		feed(items, true);
	}

	@Override
	public synchronized void feed(Map<K, V> items, boolean notifyChanges) {
		if(_items == null){
			_items = new TreeMap<K, V>(items);
		}else{
			// Clearing and refilling keeps the same map instance, so maps handed out earlier show
			// the new contents; an empty argument empties the provider and still notifies.
			_items.clear();
			_items.putAll(items);
		}
		if(notifyChanges)
			fireItemsChangedEvent();
	}

	@Override
	public void addItems(Map<K, V> items) {
		addItems(items, true);
	}


	@Override
	public void addItems(Map<K, V> items, boolean notifyChanges) {
		if(_items == null){
			_items = new TreeMap<K, V>(items);
		}else{
			// Keys already present are overwritten with the incoming values; all other existing
			// entries are kept.
			_items.putAll(items);
		}
		if(notifyChanges)
			fireItemsChangedEvent();
	}
	

	@Override
	public synchronized void notifyExternalChange() {
		fireItemsChangedEvent();
	}


    @Override
    public synchronized void clear() {
        // Fires no event; call notifyExternalChange afterwards if listeners must see the emptied
        // map.
        _items.clear();
    }

    /**
     * update() should be overwritten in subclasses.
     */
    @Override
    public synchronized void update() {

    }


    //-------------------------------------------------------------------------------------------------
	// Setter & Getter
	//-------------------------------------------------------------------------------------------------

	@Override
	public void suspend(boolean isSuspended) {
		_isSuspended = isSuspended;
	}


    @Override
    public synchronized IItemsProvider<K, V> baseCloneWithoutListeners(){
        // The copy is a plain BaseItemsProvider, not the caller's subclass; it starts unsuspended
        // with no listeners and shares the value objects with this provider.
        BaseItemsProvider<K,V> clone = new BaseItemsProvider<K,V>();
        clone._items.putAll(this._items);

        return clone;
    }
}
