/*
 * Holds the new-relations list and exposes its selection to the enclosing screen. When inflation
 * finishes, it finds the list view and fills it through a NewRelationsListAdapter. That adapter
 * reads the new-relations items provider obtained from the service mediator's event listener, and
 * all groups start expanded. The selection methods delegate to the list view, so they need
 * inflation to have found it.
 */
package com.belmevia.app.android.friendcaller.views.newrelations;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.relations.NewRelationsListAdapter;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.List;
import java.util.Map;

public class ViewContentNewRelations extends BaseContent implements IItemsChangedListener<String, Contact> {

	// //////////////////////////////////////////////////////////////////////
	// Child Views
	// //////////////////////////////////////////////////////////////////////
	private NewRelationsListView _listView;
	/**
	 * Stays null if building the adapter fails in initList.
	 */
	private CustomExpandableListAdapter<Contact> _adapter;
	
	// //////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////

	public ViewContentNewRelations(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// //////////////////////////////////////////////////////////////////////
	// Views Initialization
	// //////////////////////////////////////////////////////////////////////

	private void initChildren(){
		_listView = (NewRelationsListView)findViewById(R.id.view_content_newrelations_listView);
		
		// Without the list view nothing else is set up; with assertions disabled that case passes
		// silently.
		if(_listView == null)
			assert(false);
		
		else{
			initActionListeners();
			initList();
		}
		
	}
	
	private void initActionListeners(){
		
	}
	
	private void initList(){
		try{
			
			// Any exception from the mediator lookup or adapter creation is only printed, leaving
			// the list without an adapter.
			StringKeyItemsProvider<Contact> itemsProvider = FriendCallerServiceMediator.instance().getEventListener().getNewRelationsProvider();
			_adapter = new NewRelationsListAdapter(getContext(), itemsProvider);
			setThisListAdapter(_adapter);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each group starts expanded when the adapter is attached.
	 */
	public void setThisListAdapter(CustomExpandableListAdapter<Contact> adapter) {
		if(_listView == null)
			assert(false);
		
		else
			_listView.setAdapter(adapter, InitialListGroupsState.ExpandAll);
	}

	public List<Contact> getSelectedItems() {
		// Delegates straight to the list view. Unlike setThisListAdapter, these selection methods
		// have no null check.
		return  _listView.getSelectedItems();
	}

	public List<Contact> getUnselectedItems() {
		return  _listView.getUnselectedItems();
	}
	
	public void selectAll() {
		_listView.selectAll();
	}

	public void unselectAll() {
		_listView.unselectAll();
	}

	public void invertSelection() {
		_listView.invertSelection();	
	}

	// //////////////////////////////////////////////////////////////////////
	// overrides
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected void onFinishInflate() {
		// Sets up the list as soon as the layout's children exist.
		initChildren();
		super.onFinishInflate();
	}

	// //////////////////////////////////////////////////////////////////////
	// Helpers
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void onItemsChanged(IItemsProvider<String, Contact> provider, Map<String, Contact> items) {
		
	}




}
