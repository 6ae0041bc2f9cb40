package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.belmevia.lib.android.friendcaller.util.extra.SetsExtra;
import com.belmevia.lib.android.friendcaller.util.storage.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Implements a grouped list adapter with the following features:
 * <ul>
 * <li>Makes use of a GroupsGenerator to auto-group list items.</li>
 * <li>Groups can be folded, which results in inner list beeing set to invisible
 * and header beeing highlighted. Group can also be unfolded which results 
 * in inner lists beeing visible and headers beeing default colored.</li>
 * <li>Cached view can be used which should regarded as readonly.</li>
 * <li>Asynch update capability</li>
 * </ul>
 */
public abstract class FoldingGroupedListAdapter<T> extends GroupedListAdapter {
	private FoldingGroupedListAdapter<T>.AsyncUpdateHandler	_asyncApdateHandler;
	private HashSet<String> 	_foldedSections;
	private IGroupsGenerator	<T>	_groupsGenerator;
	private IListGroups			<T>	_groups; 
	private Map<Integer, View> 		_viewCache					= new Cache<Integer, View>(100);
	private int					    _foldedHeaderBgResource;
	private int					    _unfoldedHeaderBgResource;
	private int					    _itemLayout;
	private int					    _textViewResource;
	private boolean					_hideEmptySections			= true;
	private Queue<Collection<T>>	_asyncUpdateQueue			= new LinkedList<Collection<T>>();

	private Object					_asyncItemsLock				= new Object();

	private Handler					_notifyDataChangedHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AsyncUpdateHandler.CMD_UPDATE)
				notifyDataSetChanged();

			if (msg.what == 1) {
				notifyDataSetChanged();
			}
		};
	};

	/**
	 * Constructor.
	 * 
	 * @param context A Context needed for inflater.
	 * @param groupGenerator A IGroupsGenerator used to auto-generate groups in adapter sections.
	 * @param itemLayout Layout resource id used for inner lists.
	 * @param textViewResource Text view id need for inner lists.
	 * @param headerLayout Layout resource id used for headers.
	 * @param headerTextViewId Text view id needed for headers. 
	 * @param unfoldedHeaderBgResource Background resource for unfolded header.
	 * @param foldedHeaderBgResource Background resource for folded header.
	 */
	public FoldingGroupedListAdapter(Context context, IGroupsGenerator<T> groupGenerator, int itemLayout, int textViewResource, int headerLayout, int headerTextViewId,
			int unfoldedHeaderBgResource, int foldedHeaderBgResource) {

		super(context, headerLayout, headerTextViewId);

		_groupsGenerator = groupGenerator;
		_asyncApdateHandler = new AsyncUpdateHandler();
		setFoldedSections(new HashSet<String>());
		_itemLayout = itemLayout;
		_textViewResource = textViewResource;

		_foldedHeaderBgResource = foldedHeaderBgResource;
		_unfoldedHeaderBgResource = unfoldedHeaderBgResource;
		_groups = new ListGroups<T>();
	}
	
	/**
	 * Called when the contents changed. This is a call back method that can
	 * be overwritten in order to handle UI related stuff.
	 */
	protected void onUpdated() {		
	}

	protected final void updateGroups() {
		if (_groupsGenerator == null) {
			throw new IllegalStateException();
		}
		_groupsGenerator.updateGroups(this);
	}
	
	/**
	 * Set the groups generator for this adapter. Note
	 * it's required that the generator is set or inject
	 * into the adapter if the call to {@link #refreshData(Collection)} is made.  
	 *  
	 * @param groupGenerator A IGroupgGenerator used to auto-generate groups in adapter sections
	 */
	public synchronized void setGroupsGenerator(IGroupsGenerator<T> groupGenerator) {
		setGroupsGenerator(groupGenerator, true);
	}
	
	/**
	 * Set the groups generator for this adapter. Note
	 * it's required that the generator is set or inject
	 * into the adapter if the call to {@link #refreshData(Collection)} is made.  
	 *  
	 * @param groupGenerator A IGroupgGenerator used to auto-generate groups in adapter sections
	 * @param updateNow Decides if {@link #updateGroups()} is called implicitely. 
	 */
	public synchronized void setGroupsGenerator(IGroupsGenerator<T> groupGenerator, boolean updateNow) {
		_groupsGenerator = groupGenerator;
		if (updateNow) {
			updateGroups();
		}
	}
	
	/**
	 * Perform an asynchronous up date. Internally the data is buffered
	 * and update will be performed in a queue. This call is non-blocking.
	 * 
	 * @param items Collection of items to bind in adapter.
	 */
	public synchronized void asyncUpdate(Collection<T> items) {
		synchronized (_asyncItemsLock) {
			_asyncUpdateQueue.add(items);
			_asyncApdateHandler.sendEmptyMessage(AsyncUpdateHandler.CMD_UPDATE);
		}
	}

	public synchronized boolean addGroup(IListGroup<T> group) {
		boolean ret = false;
		if (_groups == null) {
			assert false;
		}
		else {
			_groups.add(group);
			ret = true;
		}

		return ret;
	}

	protected IListGroups<T> getGroups() {
		return _groups;
	}

	public synchronized void clearGroups() {
		if (_groups != null) {
			_groups.clear();
		}
	}

	public boolean isFolded(String sectionName) {
		return _foldedSections.contains(sectionName);
	}

	public synchronized HashSet<String> getFoldedSections() {
		return _foldedSections;
	}

	public synchronized void setFoldedSections(HashSet<String> sections) {
		_foldedSections = sections;
	}

	public synchronized void toggleSectionFolding(String sectionName) {
		if (!_foldedSections.contains(sectionName)) {
			foldSection(sectionName);
		}
		else {
			unfoldSection(sectionName);
		}
	}

	public synchronized void unfoldSection(String sectionName) {
		_viewCache.clear();
		_foldedSections.remove(sectionName);
		
		IListGroup<T> sectionData = _groups.get(sectionName);
		
		GroupedListAdapterSection<T> tmpSection = buildSection(sectionData); 

		setSectionAdapter(sectionName, tmpSection.getAdapter());
	}

	public synchronized void foldSection(String sectionName) {
		_viewCache.clear();
		_foldedSections.add(sectionName);
		
		ArrayAdapter<T> section = (ArrayAdapter<T>)(getSections().get(sectionName));
		if (section != null) {
			section.clear();
		}
	}

	public synchronized GroupedListAdapterSection<T> buildSection(IListGroup<T> group) {
		ArrayList<T> items = SetsExtra.toArrayList(group.getItems());
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(
				getContext(),
				_itemLayout,
				_textViewResource, items);
				return new GroupedListAdapterSection<T>(group.getName(), adapter);
	}
	
	public synchronized ArrayList<GroupedListAdapterSection<T>> buildSections(IListGroups<T> groups) {
		ArrayList<GroupedListAdapterSection<T>> ret = new ArrayList<GroupedListAdapterSection<T>>();
		for (IListGroup<T> curGroup : groups) {
			GroupedListAdapterSection<T> curSection = buildSection(curGroup);
			ret.add(curSection);
		}
		return ret;
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		_viewCache.clear();
	}

	
	public synchronized void refreshData(Collection<T> items) {
		synchronized (items) {
			//Reset...
			clear();
			
			_groups.refresh(items);

			ArrayList<GroupedListAdapterSection<T>> sections = buildSections(_groups);
			for (GroupedListAdapterSection<T> curSection : sections) {
					addSection(curSection);
			}

			refreshSectionsFolding();

			
			notifyDataSetChanged();
		}
	}

	private void refreshSectionsFolding() {
		// Fold previously folded sections...
		for (String curSectionName : _foldedSections) {
			foldSection(curSectionName);
		}
	}

	protected void asyncNotifyDataSetChanged() {
		_notifyDataChangedHandler.sendEmptyMessage(1);
	}

	@Override
	protected synchronized View getHeaderView(int section, View convertView, ViewGroup parent) {
		View ret = super.getHeaderView(section, convertView, parent);
		String sectionName = getSectionNameOfSection(section);

		if (_foldedSections.contains(sectionName)) {
			ret.setBackgroundResource(_foldedHeaderBgResource);
		}
		else {
			hideEmptySection(sectionName, ret);
			ret.setBackgroundResource(_unfoldedHeaderBgResource);
		}

		return ret;
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View cached;

		if (isHeader(position)) {
			cached = super.getView(position, convertView, parent);
		}
		else {
			cached = _viewCache.get(position);
			if (cached == null) {
				cached = super.getView(position, convertView, parent);
				_viewCache.put(position, cached);
			}
		}
		return cached;
	}
	
	private boolean hideEmptySection(String sectionName, View headerView) {
		boolean ret = false;
		if (headerView == null) {
			assert false;
		}
		else {
			if (_hideEmptySections && !_foldedSections.contains(sectionName)) {
				Adapter adapter = getSections().get(sectionName);
				if (adapter.isEmpty()) {
					headerView.getLayoutParams().height = 1;
					headerView.setVisibility(View.GONE);
					ret = true;
				}
				else {
					headerView.setVisibility(View.VISIBLE);
				}
			}
			else {
				headerView.setVisibility(View.VISIBLE);
			}
		}
		return ret;
	}
	
	public void foldAllSectionsButLast() {
		int count = 0;
		for(String curSetion : getSections().keySet()) {
			if(count >= getSections().size() -1) {
				break;
			}
			foldSection(curSetion);
			++count;
		}
	}

	private class AsyncUpdateHandler extends Handler {
		public static final int	CMD_UPDATE	= 0;

		@Override
		public synchronized void handleMessage(Message msg) {
			if ((msg.what == CMD_UPDATE) && !_asyncUpdateQueue.isEmpty()) {
				synchronized (FoldingGroupedListAdapter.this) {
					synchronized (_asyncItemsLock) {
						updateGroups();
						Collection<T> itemsToUpdate = _asyncUpdateQueue.poll();
						refreshData(itemsToUpdate);
						onUpdated();
					}
				}
			}
		}
	}

	@Override
	protected synchronized void onHeaderClick(int sectionNum) {
		String sectionName = getSectionNameOfSection(sectionNum);
		assert sectionName != null;
		toggleSectionFolding(sectionName);
		notifyDataSetChanged();
	}
}
