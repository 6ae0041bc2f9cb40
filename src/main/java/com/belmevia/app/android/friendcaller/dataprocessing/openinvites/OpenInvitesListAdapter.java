/*
 * Expandable list adapter for open invites. It supplies the header and item layouts, the header
 * title id, and the folded and unfolded header backgrounds to the shared base adapter. It defaults
 * to the single-group generator, and it binds each invite to its row view.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.openinvites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.openinvites.OpenInvitesListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class OpenInvitesListAdapter extends CustomExpandableListAdapter<OpenInvite> {
	
	public OpenInvitesListAdapter(Context context, StringKeyItemsProvider<OpenInvite> provider,
			IFastAccessGroupsGenerator<OpenInvite> groupsGenerator) {
		super(context, provider, groupsGenerator, 
				R.id.list_header_title, 
				R.layout.std_list_header, 
				R.layout.view_content_openinvites_list_item, 
				R.drawable.std_list_header_folded_background, 
				R.drawable.std_list_header_unfolded_background
				);
	}
	/**
	 * Uses OpenInviteGroupsGenerator, so all invites appear under one group.
	 */
	public OpenInvitesListAdapter(Context context, StringKeyItemsProvider<OpenInvite> provider) {
		this(context, provider, new OpenInviteGroupsGenerator());
	}

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		OpenInvitesListItem view = (OpenInvitesListItem)super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		OpenInvite data = (OpenInvite)getChild(groupPosition, childPosition);
		view.setData(data);
		return view;
	}



	
}
