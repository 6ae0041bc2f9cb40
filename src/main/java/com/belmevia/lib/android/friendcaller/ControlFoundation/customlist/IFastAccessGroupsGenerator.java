/*
 * Declares a generator that fills an adapter's group collection from a collection of comparable
 * items, with an onUpdateDone callback and a setter for a listener of the same signature.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import java.util.Collection;

public interface IFastAccessGroupsGenerator<T extends Comparable> {
	void generateEmptyGroups(CustomExpandableListAdapter<T> adapter, IFastAccessListGroups<T> groups, Collection<T> items);
	void updateGroups(CustomExpandableListAdapter<T> adapter, IFastAccessListGroups<T> groups, Collection<T> items);
	
	void onUpdateDone(IFastAccessListGroups<T> groups, Collection<T> items);
	void setOnUpdateDoneListener(OnUpdateDoneListener<T> listener);
		
}
