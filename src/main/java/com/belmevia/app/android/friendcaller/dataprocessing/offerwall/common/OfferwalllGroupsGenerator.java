/*
 * Builds the two groups of the offer-wall list. The filters are opposite to each other, so each
 * offer passes exactly one: the top-offers group when isTopOffer() is true, otherwise the
 * more-offers group.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;

import java.util.Collection;

public class OfferwalllGroupsGenerator extends BaseFastAccessGroupsGenerator<IOffer> {
	
	
	@Override
	public void generateEmptyGroups(
			CustomExpandableListAdapter<IOffer> listAdapter,
			IFastAccessListGroups<IOffer> groups,
			Collection<IOffer> items) {
		
		// Two fixed groups: top offers (id 0) and all others (id 1)
		IFastAccessListGroup<IOffer> topOffersGroup = new ExpandableListGroup<IOffer>(listAdapter.getContext().getString(R.string.offerwall_list_header_topoffers), 0, new IGroupFilter<IOffer>() {
			@Override
			public boolean letPass(IOffer value) {
				return value.isTopOffer();
			}
		});
		IFastAccessListGroup<IOffer> otherOffersGroup = new ExpandableListGroup<IOffer>(listAdapter.getContext().getString(R.string.offerwall_list_header_more), 1, new IGroupFilter<IOffer>() {
			@Override
			public boolean letPass(IOffer value) {
				return !value.isTopOffer();
			}
		
		});
		
		// Adding the top group first puts top offers above the rest, matching ids 0 and 1.
		groups.add(topOffersGroup);
		groups.add(otherOffersGroup);	
	}
}
