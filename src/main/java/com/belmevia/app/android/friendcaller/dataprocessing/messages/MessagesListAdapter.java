/*
 * Expandable list adapter for the messages list. It uses the standard header resources for groups
 * and the messages list item layout for children. Groups default to MessagesGroupsGenerator, which
 * requires this adapter type.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.messages.MessagesListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;

public class MessagesListAdapter extends CustomExpandableListAdapter<Message> {

	public MessagesListAdapter(Context context, StringKeyItemsProvider<Message> provider,IFastAccessGroupsGenerator<Message> groupsGenerator) {
		super(context, provider, groupsGenerator, R.id.list_header_title,
				R.layout.std_list_header, 
				R.layout.view_content_messages_list_item,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background);
	}

	public MessagesListAdapter(Context context, StringKeyItemsProvider<Message> provider) {
		this(context, provider, new MessagesGroupsGenerator());
	}


	public StringKeyItemsProvider<Message> getProvider() {
		return super.getItemsProvider();
	}

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The base adapter creates or reuses the row, and the cast assumes the child layout
		// inflates a MessagesListItem.
		MessagesListItem view = (MessagesListItem) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

		Message item = (Message)getChild(groupPosition, childPosition);		
		// The message is wrapped without a resolved contact, so the row gets only the event; the
		// null second argument is passed through as is.
		view.setData(new ResolvedEvent<Message>(item, null), null);
		
		return view;
	}
}
