package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

/**
 * Ordering uses the wrapped item; the id only orders items that compare equal, so a sorted set
 * keeps each of them.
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
		int ret = _item.compareTo(another._item);
		return ret != 0 ? ret : (_id < another._id ? -1 : (_id == another._id ? 0 : 1));
	}

}
