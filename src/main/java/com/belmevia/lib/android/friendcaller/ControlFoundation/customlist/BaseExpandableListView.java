/*
 * Expandable list that keeps each group's expanded or folded state across data changes in a
 * CustomExpandableListAdapter, keyed by group name. setAdapter registers a listener on the
 * adapter, and each Pre or Post notification is posted to the view's message queue. There, Pre
 * takes a snapshot of the current states and Post applies them again. The first Post after an
 * adapter is set applies the chosen InitialListGroupsState instead. Subclasses hook in through
 * onPreDataChanged and onPostDataChanged, and fast seeking is handed to an optional SeekHandler.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.ChronoState;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;

import java.util.HashMap;
import java.util.Map;

public class BaseExpandableListView extends ExpandableListView {

	private enum GroupState {
		Folded,
		Expanded
		;
		public static GroupState create(boolean isExpanded){
			return isExpanded ? Expanded:Folded;
		}
	}
	
	/**
	 * Maps each group name to its state and holds only the latest Pre snapshot; two groups with
	 * the same name share one entry, and the later one wins.
	 */
	private final Map<String, GroupState> _groupStates = new HashMap<String, BaseExpandableListView.GroupState>();
	private InitialListGroupsState _initialGroupsState = InitialListGroupsState.ExpandAll;
	private DataChangedListener	_dataChangedListener;
	private SeekHandler _seekHandler;	
	/**
	 * Stays true until the first Post after setAdapter, which uses the initial policy rather than
	 * the remembered states.
	 */
	private boolean _isFirstUpdate = true;

	public BaseExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseExpandableListView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setGroupIndicator(this.getResources().getDrawable(R.drawable.std_list_header_folding_icon));
		setDivider(null);
	}

	public <T extends Comparable<T>> void setAdapter(CustomExpandableListAdapter<T> adapter){
		setAdapter(adapter, InitialListGroupsState.ExpandAll);
	}

	/**
	 * A null adapter is ignored entirely, so the old adapter and listener stay in place. Otherwise
	 * the listener is removed from the previous adapter so that adapter's notifications stop, and
	 * state tracking starts over for the new one.
	 */
	public <T extends Comparable> void setAdapter(CustomExpandableListAdapter<T> adapter, InitialListGroupsState initialGroupsState){
		if(adapter != null){
			try{
				ExpandableListAdapter oldAdapter = this.getExpandableListAdapter();
				if(oldAdapter instanceof CustomExpandableListAdapter)
					((CustomExpandableListAdapter)oldAdapter).removeDataChangeListener(_dataChangedListener);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			_isFirstUpdate = true;
			_dataChangedListener = new DataChangedListener<T>();
			_initialGroupsState = initialGroupsState;
			adapter.addDataChangedListener(_dataChangedListener);
			super.setAdapter(adapter);
		}
	}

	// Remembers the expanded/folded state of each group by name before the data changes
	private <T extends Comparable<T>> void handlePreDataChange(DataChangedListener<T> listener){
		try{
			ExpandableListAdapter adapter = this.getExpandableListAdapter();
			// The map is cleared first so groups removed by the change leave no entry; if a cast
			// or lookup throws, the map keeps only the groups read so far.
			_groupStates.clear();
			if(adapter != null){
				int numItems = adapter.getGroupCount();
				for(int i = 0; i < numItems; i++){
					IFastAccessListGroup<T> curGroup = (IFastAccessListGroup<T>)adapter.getGroup(i);
					String curGroupName = curGroup.getName();	
					boolean isExpanded = isGroupExpanded(i);	
					_groupStates.put(curGroupName, GroupState.create(isExpanded));
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onPostDataChanged(){};

	protected void onPreDataChanged(){}

	/**
	 * Later updates walk getSortedGroups, count positions in that order and restore each
	 * remembered state by name. A group with no entry is collapsed under FoldAll and expanded
	 * under every other policy. Example: A was expanded and B folded; after the change the sorted
	 * groups are C, A, B, so under ExpandAll position 0 (C) expands, position 1 (A) expands and
	 * position 2 (B) collapses.
	 */
	private <T extends Comparable<T>> void handlePostDataChanged(DataChangedListener<T> listener){
		if(_isFirstUpdate){
			handleFirstUpdate(listener);
			_isFirstUpdate = false;
		}
		else{
			CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();
			if(adapter != null){
				int curIndex = 0;
				for(IFastAccessListGroup<T> curGroup: adapter.getSortedGroups()){
					GroupState curState = _groupStates.get(curGroup.getName());
					if(curState == null){
						if(_initialGroupsState == InitialListGroupsState.FoldAll)
							collapseGroup(curIndex);
						else 
							expandGroup(curIndex);
					}
					else{
						switch (curState) {
						case Folded:
							collapseGroup(curIndex);
							break;
						case Expanded:
							expandGroup(curIndex);
							break;

						default:
							assert false;
							break;
						}
					}
					curIndex++;
				}
			}
		}
	}

	/**
	 * Applies the initial policy by position: FoldAllButFirst expands only position 0, and
	 * FoldAllButLast expands only position getGroupCount() - 1, so with 4 groups only position 3
	 * expands.
	 */
	private <T extends Comparable<T>> void handleFirstUpdate(DataChangedListener<T> listener){
		try{
			CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)getExpandableListAdapter();
			if(adapter != null){
				int curIndex = 0;
				for(IFastAccessListGroup<T> curGroup: adapter.getSortedGroups()){
					switch (_initialGroupsState) {
					case FoldAll:
						collapseGroup(curIndex);
						break;

					case ExpandAll:
						expandGroup(curIndex);
						break;

					case FoldAllButFirst:
						if(curIndex == 0)
							expandGroup(curIndex);
						else
							collapseGroup(curIndex);
						break;

					case FoldAllButLast:
						if(curIndex == (adapter.getGroupCount() - 1))
							expandGroup(curIndex);
						else
							collapseGroup(curIndex);
						break;

					default:
						assert false;
						break;
					}
					
					curIndex++;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expands one position for each group that getSortedGroups yields, starting at 0.
	 */
	public void expandAll() {
		CustomExpandableListAdapter<?> adapter = (CustomExpandableListAdapter<?>)this.getExpandableListAdapter();
		int curIndex = 0;
		for(IFastAccessListGroup<?> curGroup: adapter.getSortedGroups()){
			expandGroup(curIndex);
			curIndex++;
		}
	}

	public void collapseAll() {
		CustomExpandableListAdapter<?> adapter = (CustomExpandableListAdapter<?>)this.getExpandableListAdapter();
		
		int curIndex = 0;
		for(IFastAccessListGroup<?> curGroup: adapter.getSortedGroups()){
			collapseGroup(curIndex);
			curIndex++;
		}
		
	}

	/**
	 * A null thumb view turns fast seeking off; otherwise a new SeekHandler replaces any earlier
	 * one.
	 */
	public void enableFastSeek(View thumbView, TextView indexerView){
		if(thumbView == null)
			_seekHandler = null;
		else
			_seekHandler = new SeekHandler(this, thumbView, indexerView);
	}

	public void layoutSeekThumb(){
		if(_seekHandler != null)
			_seekHandler.layoutSeekThumb();
	}
	
	private class DataChangedListener<T extends Comparable> implements IDataChangedListener<ChronoState> {
		@Override
		public void onDataChanged(final ChronoState state) {
			// The work is posted to the view's queue, so it runs on the UI thread after the
			// current message and in the order the notifications arrive.
			BaseExpandableListView.this.post(new Runnable() {
				
				@Override
				public void run() {
					switch (state) {
					case Pre:
						// The subclass hook runs before the snapshot here, and on Post it runs
						// after the states are restored.
						BaseExpandableListView.this.onPreDataChanged();
						handlePreDataChange(DataChangedListener.this);
						break;
					case Post:
						BaseExpandableListView.this.handlePostDataChanged(DataChangedListener.this);
						BaseExpandableListView.this.onPostDataChanged();
						break;

					default:
						assert false;
						break;

					}					
				}
			});
			
		}

	}

}
