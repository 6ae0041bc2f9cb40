/*
 * Supplies the child rows of an expandable list of contacts. The base adapter receives the header
 * and row layouts and the folded and unfolded header backgrounds, and it builds each row. This
 * class then puts the contact at that group and child position into the row. Headers group
 * contacts with the generator passed in, or with ContactAlphabeticallyGroupsGenerator by default.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.relations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactAlphabeticallyGroupsGenerator;
import com.belmevia.app.android.friendcaller.views.newrelations.NewRelationsListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class NewRelationsListAdapter extends
		CustomExpandableListAdapter<Contact> {

	public NewRelationsListAdapter(Context context,
			StringKeyItemsProvider<Contact> provider,
			IFastAccessGroupsGenerator<Contact> groupsGenerator) {
		
		
		super(context, provider, groupsGenerator, R.id.list_header_title,
				R.layout.std_list_header,
				R.layout.view_content_newrelations_listitem,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background);

	}

   /**
    * Falls back to the alphabetical groups generator when the caller supplies none.
    */
   public NewRelationsListAdapter(Context context, StringKeyItemsProvider<Contact> provider) {
      this(context, provider, new ContactAlphabeticallyGroupsGenerator());
   }

   @Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The cast depends on the row layout passed to the base constructor inflating to a
		// NewRelationsListItem; anything else throws ClassCastException.
		final NewRelationsListItem view = (NewRelationsListItem) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final Contact data = (Contact)getChild(groupPosition, childPosition);
		
		// The contact is set on every call, for recycled and new rows alike, so a reused row is
		// handed the contact at its current position.
		view.setData(data);

		return view;
	}

}
