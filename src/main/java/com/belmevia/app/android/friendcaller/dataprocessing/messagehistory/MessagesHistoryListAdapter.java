/*
 * Expandable list adapter for one contact's message history. It wires the shared header layout,
 * header title id and folded and unfolded header backgrounds into the base adapter. Groups come
 * from MessagesHistoryGroupsGenerator unless another generator is passed.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.androidlog.Ln;

public class MessagesHistoryListAdapter extends CustomExpandableListAdapter<Message> {

	public MessagesHistoryListAdapter(Context context, StringKeyItemsProvider<Message> provider,IFastAccessGroupsGenerator<Message> groupsGenerator) {
		// The child item layout argument is 0, so no child layout resource is supplied to the base
		// adapter.
		super(context, provider, groupsGenerator, R.id.list_header_title,
				R.layout.std_list_header, 
				0,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background);
	}

	public MessagesHistoryListAdapter(Context context, StringKeyItemsProvider<Message> provider) {
		// The default generator casts the adapter it receives back to MessagesHistoryListAdapter,
		// which this type satisfies.
		this(context, provider, new MessagesHistoryGroupsGenerator());
	}
	
	public IItemsProvider<String,Message> getProvider() {
		return super.getItemsProvider();
	}

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());				
		return null;
	}
}
