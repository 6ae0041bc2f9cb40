/*
 * Pairs a section title with the ArrayAdapter whose rows it heads. GroupedListAdapter.addSection
 * reads both once, so later setter calls do not change a section already added.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import android.widget.ArrayAdapter;

public class GroupedListAdapterSection<T> {
	private String 				_title 		= null;
	private ArrayAdapter<T>		_adapter	= null;
	
	public GroupedListAdapterSection(String title, ArrayAdapter<T> adapter){
		_title 		= title;
		_adapter	= adapter;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public ArrayAdapter<T> getAdapter() {
		return _adapter;
	}

	public void setAdapter(ArrayAdapter<T> adapter) {
		this._adapter = adapter;
	}
}
