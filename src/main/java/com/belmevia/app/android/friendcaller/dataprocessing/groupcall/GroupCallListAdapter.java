/*
 * Renders the members of a group call as an expandable list whose children are user ID strings.
 * The shorter constructor plugs in GroupCallGroupsGenerator, so all members sit under one header.
 * Each row view comes from the base adapter and then has its name label set to a looked-up display
 * name.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groupcall;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.ContactData;

public class GroupCallListAdapter extends CustomExpandableListAdapter<String> {

	private final Handler _handler = new Handler();

    public GroupCallListAdapter(Context context, StringKeyItemsProvider<String> provider){
		this(context, provider, new GroupCallGroupsGenerator());
	}

	public GroupCallListAdapter(Context context, StringKeyItemsProvider<String> provider, IFastAccessGroupsGenerator<String> groupsGenerator) {
		super(context,
				  provider,
				  groupsGenerator, 
				  R.id.list_header_title, 
				  R.layout.context_list_header, 
				  R.layout.context_groupcall_list_item, 
				  R.color.context_list_header_background,
				  R.color.context_list_header_background,
				  true);
	}		
	
	protected boolean isFriend() {
		return false;
	};

	@Override
	public synchronized View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		
		LinearLayout rootView = (LinearLayout)super.getChildView(groupPosition, childPosition, isLastChild, view, parent);
		// Children are user IDs as supplied by the string-keyed provider; the unknown label is the
		// fallback when no lookup below succeeds.
		String userId = (String)getChild(groupPosition, childPosition);
		String name = getContext().getString(R.string.CallHistoryLabelUnknown);
		
		// Lookup order: a friend entry from the friends content URI wins; otherwise the own
		// profile ID shows the "me" label; anything else keeps the unknown label.
		ContactData cd = ContactContentProvider.getContactDataById(getContext(), 
																   ContactContentProvider.CONTENT_URI_FRIENDS, 
																   userId);
		if (cd != null)
			name = cd.getDisplayName();
		else if(ProfileHandler.instance().isProfileUserId(userId))
			name = getContext().getString(R.string.MessageAuthorMe);
		
		TextView txtMember = (TextView)rootView.findViewById(R.id.context_groupcall_text_name);
		// If the row layout lacks the name view, the row is still returned, just without the
		// resolved name.
		if(txtMember != null){
			txtMember.setText(name);				
		}
		
		return rootView;
		
	}

}
