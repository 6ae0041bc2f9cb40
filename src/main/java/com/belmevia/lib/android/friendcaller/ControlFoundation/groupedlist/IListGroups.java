/*
 * Contract of a collection of groups that sorts items into them on refresh and keeps items fitting
 * no group apart.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import java.util.Iterator;

public interface IListGroups<T> extends Iterable<IListGroup<T>> {

	IListGroup<T> getUngroupedItems();

	void add(IListGroup<T> group);

	IListGroup<T> get(String groupName);

	IListGroup<T> get(int index);

	void refresh(Iterable<T> items);

	Iterator<IListGroup<T>> iterator();

	int size();

	void clear();

	void makeEmpty();
}
