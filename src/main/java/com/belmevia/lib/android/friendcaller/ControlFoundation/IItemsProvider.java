/*
 * Contract for a keyed item store that notifies listeners when items change. Mutators come in
 * pairs, one of them taking a flag that controls notification; BaseItemsProvider implements it
 * with a sorted map and weakly held listeners, and its suspend(true) silences notification
 * entirely.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

public interface IItemsProvider<K,V> {
	void addItemsChangedListener(IItemsChangedListener<K,V> listener);
    IItemsProvider<K, V> baseCloneWithoutListeners();
    void clear();
    void feed(Map<K,V> items);
	void feed(Map<K,V> items, boolean updateUI);
	V getItem(K key);
	SortedMap<K,V> getItems();
	Collection<V> getSortedItems(Comparator<V> comparator);
	boolean isNullOrEmpty();
	void notifyExternalChange();
	boolean requestRefresh(IItemsChangedListener<K,V> listener);
	void removeItemsChangedListener(IItemsChangedListener<K,V> listener);
	V removeItem(K key);
	V removeItem(K key, boolean notifyChanges);
	void addItem(K key, V value);
	void addItem(K key, V value, boolean notifyChanges);
	void addItems(Map<K,V> items);
	void addItems(Map<K,V> items, boolean notifyChanges);
	void suspend(boolean isSuspended);
    void update();
}
