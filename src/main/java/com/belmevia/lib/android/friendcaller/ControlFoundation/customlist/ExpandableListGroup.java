/*
 * A named, indexed group that admits items passing its filter, inverted when _inverse is set, and
 * wraps each one with an id from a per-group counter. It keeps two buffers: a sorted TreeSet
 * filled while editing, and an ArrayList that all reads use. startEditing moves the list into the
 * set, add inserts into the set, and endEditing copies the sorted set back into the list. Reads of
 * the list throw while editing, and getItems throws outside it, so callers must follow that
 * start/add/end order.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class ExpandableListGroup<T extends Comparable> implements IFastAccessListGroup<T> {

	private String		_name;
	private boolean		_inverse;
	private IGroupFilter<T>	_filter;
	private ArrayList<FastAccessListItem<T>>
						_items;
	/**
	 * Sorted staging buffer, used between startEditing and endEditing.
	 */
	private TreeSet<FastAccessListItem<T>>
						_tmpItems;
	private int			_index;
	private long		_id;
	/**
	 * Per-group id counter. It starts at 0 and is not reset by clear.
	 */
	private long 		_nextAvailableId = 0;
	private boolean		_isInEditingState = false;

	// ========================================================
	// build-in classes
	// ========================================================
	private class WrappedComparator implements Comparator<FastAccessListItem<T>> {
		private Comparator<T> _comparator;
		
		public WrappedComparator(Comparator<T> comparator) {
			_comparator = comparator;
		}
		
		@Override
		public int compare(FastAccessListItem<T> item1, FastAccessListItem<T> item2) {
			int ret = _comparator.compare(item1.getItem(), item2.getItem());
			// Ids break ties between items the comparator calls equal. Example: equal items with
			// ids 3 and 5 give -1, so id 3 sorts first.
			return ret != 0 ? ret : (item1.getId() < item2.getId() ? -1 : (item1.getId() == item2.getId() ? 0 : 1));
		}
		
	}
	
	public class Item extends FastAccessListItem<T> {

		public Item(T item) {
			super(item, getNextAvailableId());
		}
		
	}
	
	// ========================================================
	// private methodes
	// ========================================================
	private long getNextAvailableId() {
		// Post-increment, so ids run 0, 1, 2 and so on.
		return _nextAvailableId++;
	}
	
	// ========================================================
	// constructors
	// ========================================================
	public ExpandableListGroup(String name, int index, IGroupFilter<T> filter, boolean inverse) {
		_items = new ArrayList<FastAccessListItem<T>>();
		_tmpItems = new TreeSet<FastAccessListItem<T>>();
		setFilter(filter);
		setInverse(inverse);
		setName(name);
		setIndex(index);
	}

	public ExpandableListGroup(String name, int index, IGroupFilter<T> filter) {
		this(name, index, filter, false);
	}
	
	// ========================================================
	// implements IFastAccessListGroup<T>
	// ========================================================
	@Override
	public void setComparator(Comparator<T> comparator) {
		if(comparator == null) {
			// A null comparator changes nothing, and fails the assertion when assertions are
			// enabled.
			assert false;
		}
		else {
			// Rebuilds the set with the new order and keeps its items. startEditing refills this
			// same set, so the order lasts.
			TreeSet<FastAccessListItem<T>> sortedItems = new TreeSet<FastAccessListItem<T>>(new WrappedComparator(comparator));
			sortedItems.addAll(_tmpItems);
			_tmpItems = sortedItems;
		}
	}

	@Override
	public int size() {
		if(_isInEditingState) {
			// The published list is incomplete while editing, so reading it is refused.
			throw new IllegalArgumentException();
		}
		return _items.size();
	}
	
	@Override
	public void setIndex(int index) {
		_index = index;
	}
	@Override
	public int getIndex() {
		return _index;
	}
	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public boolean isInverse() {
		return _inverse;
	}

	@Override
	public void setInverse(boolean val) {
		_inverse = val;
	}

	@Override
	public void setFilter(IGroupFilter<T> filter) {
		// Clears first, because the current items were admitted under the old filter.
		clear();
		_filter = filter;
	}

	@Override
	public void clear() {
		_tmpItems.clear();
		_items.clear();
	}

	@Override
	public boolean doesFit(T item) {
		boolean fits = true;
		// A null filter admits everything. Otherwise an item fits when letPass is true, or when
		// letPass is false if the group is inverse.
		if(_filter != null) {
			if(_inverse) {
				if(_filter.letPass(item)) {
					fits = false;
				}
			}
			else {
				fits = _filter.letPass(item);
			}
		}
		return fits;
	}

	@Override
	public boolean add(T item) {
		assert item != null;
		
		boolean fits = true;
		
		fits = doesFit(item); 
		
		if(!fits) {
			return false;
		}
		else {
			FastAccessListItem<T> wrappedItem = new FastAccessListItem<T>(item, getNextAvailableId());
			// Items that compare equal are told apart by their ids, so the TreeSet keeps each
			// of them, in the order they were added.
			_tmpItems.add(wrappedItem);
		}

		return true;
	}

	@Override
	public FastAccessListItem<T> getItem(int index) {
		if(_isInEditingState) {
			throw new IllegalArgumentException();
		}
		// Returns null for an index past the end, while a negative index still throws from
		// ArrayList.
		return index >= _items.size() ? null : _items.get(index);
	}

	@Override
	public TreeSet<FastAccessListItem<T>> getItems() {
		if(!_isInEditingState) {
			// Only valid while editing, since outside it the set is empty.
			throw new IllegalStateException();
		}
		return _tmpItems;
	}
	
	@Override
	public ArrayList<FastAccessListItem<T>> getItemArray() {
		if(_isInEditingState) {
			throw new IllegalStateException();
		}
		return _items;
	}

	@Override
	public boolean isInEditingState() {
		return _isInEditingState;
	}

	@Override
	public boolean startEditing() {
		boolean started = true;
		if(_isInEditingState) {
			started = false;
		}
		else {
			// Moves the published items into the sorted buffer, so new adds merge with them in
			// order.
			_tmpItems.clear();
			_tmpItems.addAll(_items);
			_items.clear();
			_isInEditingState = true;
		}
		return started;
	}

	@Override
	public boolean endEditing() {
		boolean ended = false;
		if(_isInEditingState) {
			_items.clear();
			// Publishes the buffer in sorted order. Returns false without change when not editing.
			_items.addAll(_tmpItems);
			_tmpItems.clear();
			_isInEditingState = false;
			ended = true;
		}
		return ended;
	}
	
	@Override
	public void setId(long id) {
		_id = id;
	}

	@Override
	public long getId() {
		return _id;
	}

	@Override
	public IGroupFilter<T> getFilter() {
		return _filter;
	}

	@Override
	public int compareTo(IFastAccessListGroup<T> another) {
		// Orders groups by ascending index, so the ungrouped group at -1 sorts before the others.
		return _index - another.getIndex();
	}

	
}
