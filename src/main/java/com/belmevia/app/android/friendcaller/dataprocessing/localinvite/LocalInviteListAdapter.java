/*
 * Adapter that shows LocalInviteData items in the expandable local-invite list. It hands the base
 * adapter the header title view id, the header and item layouts, and the folded and unfolded
 * header backgrounds. The two-argument constructor plugs in LocalInviteGroupsGenerator, so the
 * list gets its four invite groups unless a caller supplies another generator.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.localinvite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.localinvite.LocalInviteListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;

public class LocalInviteListAdapter extends CustomExpandableListAdapter<LocalInviteData> {

	public LocalInviteListAdapter(Context context,
			StringKeyItemsProvider<LocalInviteData> provider,
			IFastAccessGroupsGenerator<LocalInviteData> groupsGenerator) {
		super(
				context, 
				provider, 
				groupsGenerator, 
				R.id.list_header_title, 
				R.layout.std_list_header, 
				R.layout.view_content_localinvite_list_item,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background
				);
	}
	
	public LocalInviteListAdapter(Context context, StringKeyItemsProvider<LocalInviteData> provider) {
		this(context, provider, new LocalInviteGroupsGenerator());
	}

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertedView, ViewGroup parent) {
		// The cast relies on the item layout inflating to a LocalInviteListItem; any other child
		// view type throws ClassCastException here.
		final LocalInviteListItem view = (LocalInviteListItem) super.getChildView(groupPosition, childPosition, isLastChild, convertedView, parent);
		final LocalInviteData contact = (LocalInviteData) getChild(groupPosition, childPosition);
		return view;
		
	}

}
