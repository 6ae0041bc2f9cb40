package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

/**
 * Ordering uses only the wrapped item; the id takes no part.
 */
public class FastAccessListItem<T extends Comparable> implements Comparable<FastAccessListItem<T>> {
	private T _item;
	private long _id;
	
	
	public FastAccessListItem(T item, long id) {
		_item = item;
		_id = id;
	}
	
	public T getItem() {
		return _item;
	}
	public long getId() {
		return _id;
	}

	@Override
	public int compareTo(FastAccessListItem<T> another) {
		return _item.compareTo(another._item);
	}

}
