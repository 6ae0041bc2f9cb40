/*
 * Binds contacts to the rows of a grouped, expandable list, passing the header and row layouts to
 * the generic base adapter. Contacts are grouped by status unless another generator is supplied.
 * The adapter also carries a list mode that each row reads when it is bound, and changing the mode
 * redraws the list.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class ContactsListAdapter extends CustomExpandableListAdapter<Contact> {
	/**
	 * The current list mode, handed to every row built in getChildView.
	 */
	private ContactsListModus _modus = ContactsListModus.Normal;
	
	/**
	 * Passes the header title view id, the header layout, the row layout and the folded and
	 * unfolded header backgrounds to the base adapter.
	 */
	public ContactsListAdapter(Context context, StringKeyItemsProvider<Contact> contactsProvider, IFastAccessGroupsGenerator<Contact> groupsGenerator) {
		super(context, contactsProvider, 
				  groupsGenerator, 
				  R.id.list_header_title, 
				  R.layout.std_list_header, 
				  R.layout.view_content_contacts_list_item, 
				  R.drawable.std_list_header_folded_background, 
				  R.drawable.std_list_header_unfolded_background);
	}

	public ContactsListAdapter(Context context, StringKeyItemsProvider<Contact> contactsProvider) {
		// Defaults to grouping by contact status with all four groups shown.
		this(context, contactsProvider, new ContactStatusGroupsGenerator()); 
	}

	
	@Override
	synchronized public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row. The cast assumes the row layout's root is a
		// ContactsListItem.
		ContactsListItem view = (ContactsListItem)super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final Contact contact = (Contact)getChild(groupPosition, childPosition);
		final ImageView button = view.getPictureView();
		// Rows are reused, so any visibility left over from a previous contact is cleared on each
		// bind.
		button.setVisibility(View.GONE); // hide by default
		view.setModus(_modus); //must be set before setData() because Data defines the items visible state
		view.setData(contact);
		new StringBuilder();
		
		return view;
	}

	public void setModus(ContactsListModus modus){
		// Redraws only on an actual change, so calling it again with the same mode does nothing.
		// The redraw rebinds rows through getChildView, which passes them the new mode.
		if(modus != _modus){
			_modus = modus;
			notifyDataSetChanged();
		}
	}
	public ContactsListModus getModus(){
		return _modus;
	}
}
