/*
 * Holds one group's items in a TreeSet and admits only those its filter accepts, or those it
 * rejects when inverse is set. Without a comparator the set uses the items' natural ordering, so
 * the items must then be Comparable. An item equal to one already held is dropped. Groups compare
 * by index, which is how ListGroups orders them when iterating.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import java.util.Comparator;
import java.util.TreeSet;

public class ListGroup<T>  implements Comparable<IListGroup<T>> , IListGroup<T>{
	private String				_name		= null;
	private int 				_index 		= -1;
	private IGroupFilter<T> 	_filter 	= null;
	/**
	 * Natural ordering until setComparator replaces the set.
	 */
	private TreeSet<T>			_items 		= new TreeSet<T>();
	private	boolean				_inverse 	= false;

	public ListGroup(String name, int index, IGroupFilter<T> filter){
		this(name, index, filter, false);
	}
	
	public ListGroup(String name, int index, IGroupFilter<T> filter, boolean inverse) {
		// setFilter empties the items, which does nothing here because the set is still empty.
		setFilter(filter);
		setInverse(inverse);
		setName(name);
		setIndex(index);
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#setComparator(java.util.Comparator)
	 */
	@Override
	public void setComparator(Comparator<T> comparator){
		// A null comparator keeps the current set and its order.
		if(comparator == null){
			assert(false);
			return;
		}
		
		// Items are copied into a new set under the new comparator, so two items it rates equal
		// collapse into one.
		TreeSet<T> sortedItems = new TreeSet<T>(comparator);
		sortedItems.addAll(_items);
		_items = sortedItems;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#size()
	 */
	@Override
	public int size(){
		return _items.size();
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#setIndex(int)
	 */
	@Override
	public void setIndex(int index){
		_index = index;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#getIndex()
	 */
	@Override
	public int getIndex(){
		return _index;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#setName(java.lang.String)
	 */
	@Override
	public void setName(String name){
		_name = name;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#getName()
	 */
	@Override
	public String getName(){
		return _name;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#isInverse()
	 */
	@Override
	public boolean isInverse() {
		return _inverse;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#setInverse(boolean)
	 */
	@Override
	public void setInverse(boolean val) {
		_inverse = val;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#setFilter(com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter)
	 */
	@Override
	public void setFilter(IGroupFilter<T> filter){
		// Changing the filter empties the group, since the held items were admitted under the old
		// rule; a later ListGroups.refresh fills it again.
		clear();
		_filter = filter;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#clear()
	 */
	@Override
	public void clear() {
		_items.clear();
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#doesFit(T)
	 */
	@Override
	public boolean doesFit(T item) {
		// With no filter every item fits, whatever inverse says.
		if(_filter == null){
			return true;
		}
		
		// Inverse flips the filter: a filter passing only odd numbers then admits only even ones.
		if(_inverse){
			return !(_filter.letPass(item));
		}
		return (_filter.letPass(item));
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#add(T)
	 */
	@Override
	public boolean add(T item) {
		// A null filter admits everything through doesFit.
		assert(item != null);

		// add checks the filter itself, so it never stores an item doesFit refuses. A true result
		// does not mean the item was new, because an equal item leaves the set unchanged.
		if (doesFit(item) == false) {
			return false;
		}

		_items.add(item);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IListGroup#getItems()
	 */
	@Override
	public TreeSet<T> getItems() {
		// Returns the set itself; items added through it skip the filter.
		return _items;
	}

	@Override
	public int compareTo(IListGroup<T> another) {
		// Lower index sorts first: indices 2 and 5 give -3.
		return _index - another.getIndex();
	}
	
}
