/*
 * Expandable call-history list adapter configured with a header layout, a row layout and folded
 * and unfolded header backgrounds. Groups come from CallHistoryGroupsGenerator by default, and
 * that generator requires this adapter type. Child rows cannot be built here, because getChildView
 * always throws.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Call;

public class CallHistoryListAdapter extends CustomExpandableListAdapter<Call> {

	public CallHistoryListAdapter(Context context, StringKeyItemsProvider<Call> callProvider, IFastAccessGroupsGenerator<Call> groupsGenerator) {
		super(context, callProvider, groupsGenerator,
				R.id.list_header_title, R.layout.std_list_header,
				R.layout.view_content_call_history_list_item,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background);
	}

	/**
	 * Uses the day-grouping generator, which casts its adapter argument back to this class.
	 */
	public CallHistoryListAdapter(Context context, StringKeyItemsProvider<Call> callProvider) {
		this(context, callProvider, new CallHistoryGroupsGenerator());
	}

	/**
	 * Always false: entries in this list are not marked as friends.
	 */
	protected boolean isFriend() {
		return false;
	}

	/**
	 * Exposes the base class's provider under the generic key/value interface.
	 */
	public IItemsProvider<String, Call> getProvider() {
		return super.getItemsProvider();
	}

	/**
	 * Every call throws, so any expanded group with children fails when the list asks for a row.
	 */
	@Override
	public synchronized View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("This adatpter is obsolete -> use the cursor adapter instead.");
	}

}
