/*
 * Contract of a named, indexed group. It admits items that pass its filter, optionally inverted,
 * into a sorted set, and groups order among themselves by index.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import java.util.Comparator;
import java.util.TreeSet;

public interface IListGroup<T> {

	boolean add(T item);

	boolean doesFit(T item);

	TreeSet<T> getItems();

	int getIndex();

	String getName();

	boolean isInverse();

	void setName(String name);

	void setIndex(int index);

	void setInverse(boolean val);

	void clear();

	void setComparator(Comparator<T> comparator);

	void setFilter(IGroupFilter<T> filter);

	int size();

	int compareTo(IListGroup<T> another);
}
