/*
 * Declares an iterable collection of groups, reached by name or index, with a separate
 * ungrouped-items group, a name-keyed map view, a sorted list view and a refresh from items.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public interface IFastAccessListGroups<T extends Comparable> extends Iterable<IFastAccessListGroup<T>> {
	void add(IFastAccessListGroup<T> group);
	void clear();
	void removeEmptyGroups(); 
	int size();
	IFastAccessListGroup<T> get(String name);
	boolean remove(String name);
	IFastAccessListGroup<T> get(int index);
	IFastAccessListGroup<T> getUngroupedItems();
	
	Map<String, IFastAccessListGroup<T>> getGroups();
	ArrayList<IFastAccessListGroup<T>> getSortedGroups();

	void refresh(Collection<T> items);
}
