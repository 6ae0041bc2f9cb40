/*
 * Expandable list whose children are selectable items, with queries and bulk changes over their
 * selection flags. Each method walks every group and every child of the current adapter in adapter
 * order. The bulk changes then call notifyDataSetChanged and the notiySelectionChanged hook, which
 * subclasses override to react.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.common.ISelectableItem;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseSelectableListView<T extends ISelectableItem & Comparable<T>> extends BaseExpandableListView  {

	public BaseSelectableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseSelectableListView(Context context) {
		super(context);
	}

	private void initList(Context context){
	}


	@Override
	protected void onFinishInflate() {
		initList(getContext());
		invalidate();
		setClickable(true);
		setBackgroundDrawable(null);
		super.onFinishInflate();
	}

	/**
	 * Returns a new list in group-then-child order, which is empty when no child is selected. Each
	 * child is cast to T, so every child of the adapter must be of that type.
	 */
	public List<T> getSelectedItems(){
		LinkedList<T> ret = new LinkedList<T>();
		CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();

		for(int group = 0; group < adapter.getGroupCount(); group++){
			for(int child = 0; child < adapter.getChildrenCount(group); child++){
				T curData = (T) adapter.getChild(group, child);
				if(curData.isSelected())
					ret.add(curData);
			}
		}
		return ret;
	}

	/**
	 * Complement of getSelectedItems over the same walk; together the two lists hold every child
	 * exactly once.
	 */
	public List<T> getUnselectedItems(){
		LinkedList<T> ret = new LinkedList<T>();
		CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();

		for(int group = 0; group < adapter.getGroupCount(); group++){
			for(int child = 0; child < adapter.getChildrenCount(group); child++){
				T curData = (T) adapter.getChild(group, child);
				if(!curData.isSelected())
					ret.add(curData);
			}
		}
		return ret;
	}

	public void selectAll(){
		CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();

		for(int group = 0; group < adapter.getGroupCount(); group++){
			for(int child = 0; child < adapter.getChildrenCount(group); child++){
				ISelectableItem curData = (ISelectableItem) adapter.getChild(group, child);
				curData.setSelected(true);
			}
		}
		// Refreshes the rows after the flags change, then notifies the hook.
		adapter.notifyDataSetChanged();
		notiySelectionChanged();
	}

	public void unselectAll(){
		CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();

		for(int group = 0; group < adapter.getGroupCount(); group++){
			for(int child = 0; child < adapter.getChildrenCount(group); child++){
				ISelectableItem curData = (ISelectableItem) adapter.getChild(group, child);
				curData.setSelected(false);
			}
		}
		adapter.notifyDataSetChanged();
		notiySelectionChanged();
	}

	/**
	 * Flips each child's flag, so with three of five children selected, two end up selected.
	 */
	public void invertSelection(){
		CustomExpandableListAdapter<T> adapter = (CustomExpandableListAdapter<T>)this.getExpandableListAdapter();

		for(int group = 0; group < adapter.getGroupCount(); group++){
			for(int child = 0; child < adapter.getChildrenCount(group); child++){
				T curData = (T) adapter.getChild(group, child);
				curData.setSelected(!curData.isSelected());
			}
		}
		adapter.notifyDataSetChanged();
		notiySelectionChanged();
	}


	/**
	 * Empty hook called after each bulk selection change; override it to react to the change.
	 */
	protected void notiySelectionChanged(){

	}
}
