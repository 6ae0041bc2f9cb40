/*
 * Declares a named, numbered group of comparable items for a grouped list. Its items are exposed
 * both as a TreeSet, whose order can depend on the set comparator, and as an ArrayList read by
 * position. A settable IGroupFilter and doesFit test items against the group, and groups compare
 * with each other for ordering.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public interface IFastAccessListGroup<T extends Comparable> extends Comparable<IFastAccessListGroup<T>> {
	String getName();
	void setName(String name);
	
	long getId();
	void setId(long id);
	
	boolean isInverse();
	void setInverse(boolean inverse);
	
	int getIndex();
	void setIndex(int index);
	
	int size();
	FastAccessListItem<T> getItem(int position);

	
	TreeSet<FastAccessListItem<T>> getItems();
	ArrayList<FastAccessListItem<T>> getItemArray();
	
	boolean startEditing();
	boolean endEditing();
	boolean isInEditingState();

	
	boolean add(T item);
	
	void clear();
	
	
	IGroupFilter<T> getFilter();
	void setComparator(Comparator<T> comparator);
	void setFilter(IGroupFilter<T> filter);
	int compareTo(IFastAccessListGroup<T> another);
	boolean doesFit(T item);
}
