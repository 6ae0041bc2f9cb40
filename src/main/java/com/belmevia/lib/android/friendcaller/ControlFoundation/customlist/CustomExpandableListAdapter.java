/*
 * Adapts items from a string-keyed provider into grouped rows for an Android expandable list.
 * Groups are built off the UI thread: by the groups generator after a provider change, and by a
 * FilterQueryThread after filterQuery. Each finished set of groups is swapped into _groups on the
 * handler's thread, followed by notifyDataSetChanged. Data-changed listeners are held weakly; they
 * hear Pre before a provider change goes to the generator, and Post once new groups are posted. At
 * most one filter thread is started at a time, and queries that arrive meanwhile are taken up when
 * it ends. The adapter must be built on a thread with a Looper, because its Handler binds to that
 * thread.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belmevia.lib.android.friendcaller.ControlFoundation.ChronoState;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class CustomExpandableListAdapter<T extends Comparable> extends BaseExpandableListAdapter {
	
	private Context 							    _context;
	private StringKeyItemsProvider<T> 	            _itemProvider;
	private IFastAccessGroupsGenerator<T> 		    _groupGenerator;
	/**
	 * Starts as an empty ExpandableListGroups, so the list shows zero groups before the first
	 * refresh. It is replaced as a whole, only inside refreshData's posted runnable.
	 */
	private IFastAccessListGroups<T> 				_groups = new ExpandableListGroups<T>();
	private int 									_headerTitleId;
	private int 									_headerViewId;
	private int 									_itemViewId;
	/**
	 * The folded and unfolded ids are color resources when _isBackgroundSimpleColor is true, and
	 * drawable resources otherwise.
	 */
	private int 									_foldedHeaderId;
	private int 									_unfoldedHeaderId;
	private boolean									_isBackgroundSimpleColor;

	private final OnUpdateGroupsDoneListener 	    _onUpdateGroupsDoneListener = new OnUpdateGroupsDoneListener();
	/**
	 * Listeners are held through weak references, so a listener that nothing else references can
	 * be collected and is then skipped.
	 */
	private final Set<WeakReference<IDataChangedListener<ChronoState>>> 	_dataChangedListeneres = new HashSet<WeakReference<IDataChangedListener<ChronoState>>>();
	/**
	 * Bound to the Looper of the thread that built the adapter. Runnables posted here run one
	 * after another in post order, which the Post-after-swap ordering depends on.
	 */
	private final Handler						    _refreshHandler = new Handler();
	private OnItemsChangeListener		            _itemChangeListener;
	/**
	 * _lastFilterQuery is the query the running filter thread took at its start, and
	 * _currentFilterQuery is the latest one requested. The thread compares the two when it ends.
	 */
	private String									_lastFilterQuery;
	private String									_currentFilterQuery;
	private Thread								    _filterQueryThread = null;
	

	// ===========================================================
	// build in classes
	// ===========================================================
	private class FilterQueryThread extends Thread {
		private final IFilterQueryFinishedListener _finishedListener;
		/**
		 * When true, the thread regroups only the items currently shown instead of every item in
		 * the provider.
		 */
		private final boolean 	_isIncremental;
		
		public FilterQueryThread(IFilterQueryFinishedListener finishedListener, boolean isIncremental) {
			_finishedListener = finishedListener;
			_isIncremental = isIncremental;
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void run() {
			// Snapshots the query this run works for, so a query stored later by filterQuery can
			// be detected at the end.
			_lastFilterQuery = _currentFilterQuery;
			Ln.d("fc_search", "New FilterQueryThread: %s", _lastFilterQuery);
			IFastAccessListGroups groups = new ExpandableListGroups();
			try {
				// The generator first builds empty groups from all provider items. The chosen item
				// set is then distributed into them by refresh.
				_groupGenerator.generateEmptyGroups(CustomExpandableListAdapter.this, 
													groups,
													_itemProvider.getItems().values());
				// Set when the new query extends the previous one, so the run starts from the
				// items already on screen.
				if(_isIncremental) {
					groups.refresh(getGroupedItems());
				}
				else {
					groups.refresh(_itemProvider.getItems().values());
				}				
			}
			finally {
				// Runs even when the generator or refresh throws: empty groups are dropped and
				// whatever was grouped is posted. The exception then ends the thread before the
				// Post event and the follow-up, and filterQuery's isAlive check lets the next call
				// start a new thread.
				groups.removeEmptyGroups();
				refreshData(groups);
			}
			// Posted after refreshData's own post, so listeners receive Post only once the new
			// _groups is in place.
			_refreshHandler.post(new Runnable() {
				public void run() {
					fireOnDataChangedEvent(ChronoState.Post);
				}
			});
			if(_finishedListener != null) {
				// Called on this worker thread, not on the handler's thread.
				_finishedListener.onQueryFinished(_lastFilterQuery);
			}
			// a newer query arrived while this one was running
			synchronized (CustomExpandableListAdapter.this) {
			// Runs under the adapter lock, so filterQuery cannot update the query between this
			// check and the decision. Example: this run took "an" and "ann" was requested
			// meanwhile, giving an incremental follow-up; "a" would give a full one. The follow-up
			// keeps this run's finished listener.
			if(_lastFilterQuery != _currentFilterQuery) {
				boolean isIncremental = _currentFilterQuery.startsWith(_lastFilterQuery);
				_filterQueryThread = new FilterQueryThread(_finishedListener, isIncremental);
				_filterQueryThread.start();
			}
			else {
				_filterQueryThread = null;
			}
			}
			Ln.d("fc_search", "New FilterQueryThread - done");
		}									
	}
		
	private class OnItemsChangeListener implements IItemsChangedListener<String, T> {
		public synchronized void onItemsChanged(IItemsProvider<String, T> provider, Map<String, T> items) {
			// Copies the values now, so the posted runnable works on the items as they were at
			// callback time.
			final Collection<T> itemsCopy = new LinkedList<T>(items.values());
			_refreshHandler.post(new Runnable() {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				public void run() {
					fireOnDataChangedEvent(ChronoState.Pre);
					ExpandableListGroups<T> tmpGroups = new ExpandableListGroups<T>();
					// The generator gets a fresh groups object and the snapshot. Groups it reports
					// to OnUpdateGroupsDoneListener, registered in setGroupsGenerator, are what
					// get installed.
					_groupGenerator.updateGroups(CustomExpandableListAdapter.this, tmpGroups, itemsCopy);
				}				
			});
		}
	}
	
	private class OnUpdateGroupsDoneListener implements OnUpdateDoneListener<T> {
		public synchronized void onUpdateDone(final IFastAccessListGroups<T> groups, final Collection<T> items) {
			// Hops to the handler's thread whatever thread reported the update.
			_refreshHandler.post(new Runnable() {
				public void run() {
					// Locks the item collection, the same monitor ExpandableListGroups.refresh
					// takes while copying it.
					synchronized (items) {
						refreshData(groups);
						fireOnDataChangedEvent(ChronoState.Post);
					}							
				}			
			});
		}

	}		
	
	@SuppressWarnings("unchecked")
	private Collection<T> getGroupedItems() {
		// Flattens the shown groups in index order. Runs on the filter thread and takes the
		// adapter lock on each getGroupCount and getGroup call.
		Collection<T> items = new ArrayList<T>();
		for(int groupIdx = 0; groupIdx < getGroupCount(); groupIdx++) {
			IFastAccessListGroup<T> curGroup = (IFastAccessListGroup<T>) getGroup(groupIdx);
			for(int itemIdx = 0; itemIdx < curGroup.size(); itemIdx++) {
				FastAccessListItem<T> curItem = curGroup.getItem(itemIdx);
				items.add(curItem.getItem());
			}
		}
		return items;
	}

	// ===========================================================
	// constructors
	// ===========================================================
	
	public CustomExpandableListAdapter(Context context,
									   StringKeyItemsProvider<T> itemProvider,
									   IFastAccessGroupsGenerator<T> groupGenerator,
									   int headerTitleId,
									   int headerViewId,
									   int itemViewId,
									   int foldedHeaderId,
									   int unfoldedHeaderId,
									   boolean isBackgroundSimpleColor) {
		_context = context;
		// Attached before registering with the provider, so the done listener is in place before
		// any provider change can arrive.
		setGroupsGenerator(groupGenerator);
		_itemProvider = itemProvider;
		_headerTitleId = headerTitleId; 
		_headerViewId = headerViewId;
		_itemViewId = itemViewId;
		_foldedHeaderId = foldedHeaderId;
		_unfoldedHeaderId = unfoldedHeaderId;
		_isBackgroundSimpleColor = isBackgroundSimpleColor;

		_itemChangeListener = new OnItemsChangeListener();
		// Stays registered until finalize removes it.
		_itemProvider.addItemsChangedListener(_itemChangeListener);
	}
	
	public CustomExpandableListAdapter(Context context,
			   					StringKeyItemsProvider<T> itemProvider,
								IFastAccessGroupsGenerator<T> groupGenerator,
								 int headerTitleId,
								 int headerViewId,
								 int itemViewId,
								 int foldedHeaderId,
								 int unfoldedHeaderId		
			) {
		// Defaults to drawable header backgrounds.
		this(context, itemProvider, groupGenerator, headerTitleId, headerViewId, itemViewId, foldedHeaderId, unfoldedHeaderId, false);
	}
	

	@Override
	protected void finalize() throws Throwable {
		if(_itemProvider != null) {
			_itemProvider.removeItemsChangedListener(_itemChangeListener);
		}
		super.finalize();
	}

	// ===========================================================
	// getter/setter
	// ===========================================================
	public void setGroupsGenerator(IFastAccessGroupsGenerator<T> groupsGenerator) {
		// Detaches the old generator so it no longer delivers groups here. Null is accepted and
		// leaves no generator attached.
		if(_groupGenerator != null) {
			_groupGenerator.setOnUpdateDoneListener(null);			
		}
		_groupGenerator = groupsGenerator;
		if(_groupGenerator != null) {
			_groupGenerator.setOnUpdateDoneListener(_onUpdateGroupsDoneListener);			
		}
	}
	public IFastAccessGroupsGenerator<T> getGroupsGenerator() {
		return _groupGenerator;
	}
	
    private synchronized void fireOnDataChangedEvent(ChronoState state) {
        // Cleared references are skipped but stay in the set.
        for (WeakReference<IDataChangedListener<ChronoState>> curListenerRef : _dataChangedListeneres) {
        	IDataChangedListener<ChronoState> curListener = curListenerRef.get();
        	if(curListener != null) {
        		curListener.onDataChanged(state);
        	}
        }
    }
    
    public synchronized void addDataChangedListener(IDataChangedListener<ChronoState> listener) {
    	// WeakReference compares by identity, so adding the same listener twice gives two entries.
    	// Each removeDataChangeListener call removes one of them.
    	_dataChangedListeneres.add(new WeakReference<IDataChangedListener<ChronoState>>(listener));
    }
    
    public synchronized boolean removeDataChangeListener(IDataChangedListener<ChronoState> listener) {
    	WeakReference<IDataChangedListener<ChronoState>> toRemove = null;
    	for (WeakReference<IDataChangedListener<ChronoState>> curListener : _dataChangedListeneres) {
			// Matches by identity. The method returns false when the listener is absent or has
			// already been collected.
			if(curListener.get() == listener) {
				toRemove = curListener;
				break;
			}
		}
        boolean ret = false;
        if(toRemove != null) {
        	_dataChangedListeneres.remove(toRemove);
        	ret = true;
        }
        
        return ret;
    }
	
	public Context getContext() {
		return _context;
	}
	public synchronized StringKeyItemsProvider<T> getItemsProvider() {
		return _itemProvider;
	}

	private synchronized void refreshData(final IFastAccessListGroups<T> groups) {
		// Keeps both the swap and notifyDataSetChanged on the handler's thread rather than on
		// worker threads.
		_refreshHandler.post(new Runnable() {
			public void run() {
				_groups = groups;
				CustomExpandableListAdapter.this.notifyDataSetChanged();
			}
			
		});
	}
	
	// ===========================================================
	// extends BaseExpandableListAdapter
	// ===========================================================

	@Override
	public synchronized Object getChild(int groupPosition, int childPosition) {
		// With ExpandableListGroups, an out-of-range group position falls back to the first group.
		// A child index at or past the group size gives a null item here.
		FastAccessListItem<T> item = _groups.get(groupPosition).getItem(childPosition);
		return item == null ? null : item.getItem();
	}

	@Override
	public synchronized long getChildId(int groupPosition, int childPosition) {
		FastAccessListItem<T> item = _groups.get(groupPosition).getItem(childPosition);
		// Returns 0 when no item is found, which is also the first id a group hands out.
		return item == null ? 0 : item.getId();
	}

	@Override
	public synchronized int getChildrenCount(int groupPosition) {
		return _groups.get(groupPosition).size();
	}

	

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only recycles convertView or inflates _itemViewId without a parent. No item data is
		// bound here.
		return convertView == null ? View.inflate(_context, _itemViewId, null) : convertView;
	}

	@Override
	public synchronized Object getGroup(int groupPosition) {
		return _groups.get(groupPosition);
	}

	@Override
	public synchronized int getGroupCount() {
		return _groups.size();
	}
	public synchronized ArrayList<IFastAccessListGroup<T>> getSortedGroups() {
		return _groups.getSortedGroups();
	}

	@Override
	public synchronized long getGroupId(int groupPosition) {
		IFastAccessListGroup<T> group = _groups.get(groupPosition);
		long id = 0;
		if(group == null) {
			Ln.e("fc_error", "* * *Error: CustomExpendableListAdapter.getGroupId() - group is null");
		}
		else {
			id = _groups.get(groupPosition).getId();
		}
		return id;
	}

	@Override
	public synchronized View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View ret = null;
		
		ret = convertView != null ? convertView : View.inflate(_context, _headerViewId, null);
		// A null title, or a null group, is logged and the view is returned without title or
		// background.
		TextView title = (TextView)ret.findViewById(_headerTitleId);
		IFastAccessListGroup<T> group = _groups.get(groupPosition);

		if(group == null || title == null) {
			Ln.e("fc_error", "* * *Error: CustomExpendableListAdapter.getGroupView() - group is null");
		}
		else {
			title.setText(group.getName());
			// Example: an expanded group with _isBackgroundSimpleColor true gets the color
			// _unfoldedHeaderId, and a folded one gets _foldedHeaderId.
			if(_isBackgroundSimpleColor) {
				ret.setBackgroundColor(isExpanded ? _context.getResources().getColor(_unfoldedHeaderId) :
					 					_context.getResources().getColor(_foldedHeaderId));
			}
			else {
				ret.setBackgroundDrawable(isExpanded ? _context.getResources().getDrawable(_unfoldedHeaderId) :
					 							 _context.getResources().getDrawable(_foldedHeaderId));
			}
		}
		return ret;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from the counters in ExpandableListGroup and ExpandableListGroups.
		return true;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized void filterQuery(String query, IFilterQueryFinishedListener finishedListener) {
		if(_groups == null && _groups.getGroups() == null) {
			return;
		}

		
		boolean isIncremental = false;
		// Incremental only when a previous query exists and the new one starts with it. Example:
		// "ann" after "an" is incremental, while "a" after "an" or any first query is not.
		if(_currentFilterQuery != null && query.startsWith(_currentFilterQuery)) {
			isIncremental = true;
		}
		_currentFilterQuery = query;
	
		// While a thread is alive, only _currentFilterQuery is updated and this call's
		// finishedListener is not used. The running thread starts the follow-up when it ends.
		if(_filterQueryThread == null
			|| !_filterQueryThread.isAlive()) {
			_filterQueryThread = new FilterQueryThread(finishedListener, isIncremental);
			_filterQueryThread.start();
		}
	}

}
