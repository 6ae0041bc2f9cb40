/*
 * Holds named groups in a TreeMap keyed by name, plus a hidden catch-all group for items no named
 * group takes. size, index lookups and iteration cover only the named groups, ordered by each
 * group's index rather than its name. refresh empties all groups, puts each group into editing
 * mode, places each item in the first fitting group or the catch-all, and then ends editing. Most
 * methods synchronize on this object, and refresh also locks the item collection while copying it.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExpandableListGroups<T extends Comparable> implements IFastAccessListGroups<T> {
	/**
	 * Group ids are handed out in add order: 0, 1, 2 and so on.
	 */
	private long															_nextAvailableId = 0;
    private TreeMap<String, IFastAccessListGroup<T>>	                    _groups;
    private IFastAccessListGroup<T>                                         _ungroupedGroup;
    private ArrayList<T>                                                    _tmpRefreshList = new ArrayList<T>();

    private long getNextAvialableId() {
        return _nextAvailableId++;
    }
    
    public ExpandableListGroups() {
        _groups = new TreeMap<String, IFastAccessListGroup<T>> ();
        // A null filter admits every item, and index -1 sorts it first.
        _ungroupedGroup = new ExpandableListGroup<T>("__dummy__", -1, null); 
    }

    // ======================================================
    // implements IFastAccessListGroups<T>
    // ======================================================
    
    @Override
    public synchronized int size() {
        // Counts named groups only, without the ungrouped group.
        return _groups.size();
    }

    
    public void makeEmpty() {
        // Empties the groups but keeps them registered. Called from refresh, which already holds
        // the lock.
        for(Map.Entry<String, IFastAccessListGroup<T>> curEntry : _groups.entrySet()) {
            IFastAccessListGroup<T> curGroup = curEntry.getValue();
            assert curGroup != null;
            curGroup.clear();
        }
        _ungroupedGroup.clear();
    }
    @Override
    public synchronized void clear() {
        _groups.clear();
        _ungroupedGroup.clear();
    }
    
    @Override
    public synchronized IFastAccessListGroup<T> getUngroupedItems() {
        return _ungroupedGroup;
    }
    
 	@Override
 	public synchronized void add(IFastAccessListGroup<T> group) {
 		// A null group, or one whose name is already taken, is not added, and the assertion fails
 		// when assertions are enabled.
 		if(group == null || _groups.containsKey(group.getName())) {
 			assert false;
 		}
 		else {
 			group.setId(getNextAvialableId());
            _groups.put(group.getName(), group);
 		}
 	}

 	@Override
 	public synchronized boolean remove(String group) {
 		return _groups.remove(group) != null;
 	}

 	@Override
 	public synchronized IFastAccessListGroup<T> get(String groupName) {
 		return _groups.get(groupName);
 	}

 	@Override
 	public synchronized IFastAccessListGroup<T> get(int index) {
 		IFastAccessListGroup<T> group;
 		// An out-of-range index is logged and answered with the first sorted group, or null if
 		// there are none. Example: with three groups, get(5) returns the group at sorted position
 		// 0.
 		if(index < 0 || index >= _groups.size()) { 
 			Ln.e("ExpandableListGroups", "*** get(index) - Index out ouf bounds! - %d", index);
 			group = getSortedGroups().size() > 0 ? getSortedGroups().get(0) : null;
 		}
 		else {
 			group = getSortedGroups().get(index);
 		}
 		return group;
 	}

    @Override
    public ArrayList<IFastAccessListGroup<T>> getSortedGroups() {
        // Sorted by each group's index, not by name. A new list is built and sorted on every call.
        ArrayList<IFastAccessListGroup<T>> ret = new ArrayList<IFastAccessListGroup<T>>(_groups.values());
        Collections.sort(ret);
        return ret;
    }


	@Override
    public synchronized void refresh(Collection<T> items) {
		makeEmpty();

        if(items != null) {

            _tmpRefreshList.clear();
            // Copies the items under their own lock, so a holder of that same monitor cannot
            // change them mid-copy.
            synchronized (items) {
                _tmpRefreshList.addAll(items);
            }

            startEditing();

            try {
                for (T curItem : _tmpRefreshList) {
                    // Groups are tried in name order, because the TreeMap iterates its keys
                    // sorted, and the first fit wins. Example: if groups "A" and "B" both fit an
                    // item, only "A" gets it.
                    boolean grouped = putToFittingGroups(curItem);
                    if (!grouped) {
                        _ungroupedGroup.add(curItem);
                    }
                }
            } finally {
                // Ensures every group leaves editing mode even if a filter throws.
                endEditing();
            }
        }
	}
	
	private synchronized void startEditing() {
		for(Map.Entry<String, IFastAccessListGroup<T>> curEntry : _groups.entrySet()) {
			IFastAccessListGroup<T> curGroup = curEntry.getValue();
			assert curGroup != null;
			curGroup.startEditing();
		}
		_ungroupedGroup.startEditing();
	}
	private synchronized void endEditing() {
		for(Map.Entry<String, IFastAccessListGroup<T>> curEntry : _groups.entrySet()) {
			IFastAccessListGroup<T> curGroup = curEntry.getValue();
			assert curGroup != null;
			curGroup.endEditing();
		}
		_ungroupedGroup.endEditing();
	}
	
	private synchronized boolean putToFittingGroups(T item) {
		return putToFittingGroups(item, false);
	}
	
	private synchronized boolean putToFittingGroups(T item, boolean allowItemInMuiltipleGroups) {
		boolean ret = false;
        for(Map.Entry<String, IFastAccessListGroup<T>> curEntry : _groups.entrySet()) {
        	IFastAccessListGroup<T> curGroup = curEntry.getValue();
            if(curGroup.doesFit(item)) {
                curGroup.add(item);
                ret = true;	// something was grouped
                if(!allowItemInMuiltipleGroups) {
                	break;	
                }
            }
        }
        return ret;
	}

    @Override
    public synchronized void removeEmptyGroups() {
        // Names are collected first and removed afterwards. size throws while a group is editing,
        // so this must run after refresh has finished.
        List<String> toRemove = new LinkedList<String>();
        for(IFastAccessListGroup<T> curGroup : this) {
            if(curGroup.size() == 0) {
                toRemove.add(curGroup.getName());
            }
        }
        for(String curToDelete : toRemove) {
            remove(curToDelete);
        }
    }

	@Override
    public Map<String, IFastAccessListGroup<T>> getGroups() {
    	// Returns the backing map itself, so changes to it skip the id assignment done in add.
    	return _groups;
    }
    
	@Override
	public Iterator<IFastAccessListGroup<T>> iterator() {
		// Iterates over a snapshot sorted by group index, so changes to the map during iteration
		// do not affect it.
		Object[] groupArray = _groups.values().toArray();
		Arrays.sort(groupArray);
		List<IFastAccessListGroup<T>> groupList = new ArrayList<IFastAccessListGroup<T>>();
		for(Object cur : groupArray) {
			groupList.add((IFastAccessListGroup<T>)cur);
		}
		return groupList.iterator();
	}
}
