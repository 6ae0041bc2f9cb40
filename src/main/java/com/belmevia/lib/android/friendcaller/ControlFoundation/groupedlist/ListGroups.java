/*
 * Sorts a collection of items into named groups. refresh empties every group, offers each item to
 * every group, and puts items that no group accepts into a separate ungrouped group. Groups are
 * keyed by name in a TreeMap, so lookup by number follows name order, while iteration sorts them
 * by index. An item may land in several groups.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListGroups<T> implements IListGroups<T> {
	private TreeMap<String, IListGroup<T>> _groups = new TreeMap<String, IListGroup<T>>();
	/**
	 * Has no filter, so it accepts every item refresh hands it. It is not in _groups, so size
	 * leaves it out and iteration skips it.
	 */
	private IListGroup<T>				_ungroupedGroup = new ListGroup<T>("__dummy__", -1, null);

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#size()
	 */
	@Override
	public int size(){
		return _groups.size();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#makeEmpty()
	 */
	@Override
	public void makeEmpty(){
		// Keeps the groups and their filters and removes only their items; clear below drops the
		// groups as well.
		for(Map.Entry<String, IListGroup<T>> curEntry : _groups.entrySet()){
			IListGroup<T> curGroup = curEntry.getValue();
			assert(curGroup != null);
			curGroup.clear();
		}
		_ungroupedGroup.clear();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#clear()
	 */
	@Override
	public void clear(){
		_groups.clear();
		_ungroupedGroup.clear();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#getUngroupedItems()
	 */
	@Override
	public IListGroup<T> getUngroupedItems(){
		return _ungroupedGroup;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#add(com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup)
	 */
	@Override
	public void add(IListGroup<T> group){
		if(group == null){
			assert(false);
			return;
		}
		// A group whose name is already taken replaces the earlier one.
		_groups.put(group.getName(), group);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#get(java.lang.String)
	 */
	@Override
	public IListGroup<T> get(String groupName){
		return _groups.get(groupName);
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#get(int)
	 */
	@Override
	public IListGroup<T> get(int index) {
		// Counts through the map in name order, not index order: for groups named b (index 0) and
		// a (index 1), index 0 gives a.
		if(index < 0 || index >= _groups.size()){
			throw new IndexOutOfBoundsException();
		}
		int i = 0;
		for(Map.Entry<String, IListGroup<T>> curGroup : _groups.entrySet()){
			if(i == index)
				return curGroup.getValue();
			i++;
		}
		assert(false);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#refresh(java.lang.Iterable)
	 */
	@Override
	public void refresh(Iterable<T> items){
		// Emptying first means items missing from the new collection leave every group.
		makeEmpty();
		for(T curItem : items){
			boolean grouped = putToFittingGroups(curItem);
			if(grouped == false){
				_ungroupedGroup.add(curItem);
			}
		}
	}
	
	private boolean putToFittingGroups(T item){
		boolean ret = false;
		for(Map.Entry<String, IListGroup<T>> curEntry : _groups.entrySet()){
			IListGroup<T> curGroup = curEntry.getValue();
			if(curGroup.doesFit(item)){
				// Every fitting group gets the item, not just the first.
				curGroup.add(item);
				ret = true;
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroups#iterator()
	 */
	@Override
	public Iterator<IListGroup<T>> iterator() {
		// Sorting the values with ListGroup's compareTo orders groups by index, and Arrays.sort
		// needs every group to be Comparable. The iterator walks a new list, so removing through
		// it leaves the groups unchanged.
		Object[] groupArray = _groups.values().toArray();
		Arrays.sort(groupArray);
		List<IListGroup<T>> groupList = new ArrayList<IListGroup<T>>();
		for(Object cur : groupArray){
			groupList.add((IListGroup<T>)cur);
		}
		return groupList.iterator();
	}
	
}
