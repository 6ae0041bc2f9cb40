/*
 * List adapter for the offer wall. It uses a header layout for groups and the offer row layout for
 * children, and it puts each offer onto its row view.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.offerwall.ViewOfferwallListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;

public class OfferwallListAdapter extends CustomExpandableListAdapter<IOffer> {

	public OfferwallListAdapter(Context context, StringKeyItemsProvider<IOffer> provider, IFastAccessGroupsGenerator<IOffer> groupsGenerator) {
		super(context, provider, groupsGenerator, R.id.list_header_title, R.layout.std_list_header, R.layout.view_offerwall_listitem, R.color.transparent, R.color.transparent, true);
	}
	
	/**
	 * By default offers are split into top offers and all others by OfferwalllGroupsGenerator.
	 */
	public OfferwallListAdapter(Context context, StringKeyItemsProvider<IOffer> provider) {
		this(context, provider, new OfferwalllGroupsGenerator());
	}	
	
	
	@Override
	public synchronized View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The base class creates or reuses a row from view_offerwall_listitem, which is why the
		// cast to ViewOfferwallListItem holds.
		ViewOfferwallListItem view = (ViewOfferwallListItem)super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		
		IOffer offer = (IOffer)this.getChild(groupPosition, childPosition);
		// When no offer is found at this position, the reused view keeps whatever data it had
		// before.
		if(offer != null){
			view.setData(offer);
		}		
		
		return view;
	}

}
