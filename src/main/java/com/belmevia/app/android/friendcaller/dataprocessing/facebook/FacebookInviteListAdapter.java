/*
 * Supplies the child rows of an expandable list of Facebook friends. The base adapter receives the
 * header and row layouts and the folded and unfolded header backgrounds, and it builds each row.
 * This class then puts the friend at that group and child position into the row. Grouping comes
 * from the generator passed in, or from FacebookInviteGroupsGenerator when none is given.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.facebookinvite.FacebookInviteListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.FacebookFriend;

public class FacebookInviteListAdapter extends
		CustomExpandableListAdapter<FacebookFriend> {

	public FacebookInviteListAdapter(Context context,
			StringKeyItemsProvider<FacebookFriend> provider,
			IFastAccessGroupsGenerator<FacebookFriend> groupsGenerator) {
		
		
		super(context, provider, groupsGenerator, R.id.list_header_title,
				R.layout.std_list_header,
				R.layout.view_content_facebookinvite_listitem,
				R.drawable.std_list_header_folded_background,
				R.drawable.std_list_header_unfolded_background);

	}

   /**
    * Shorthand for the usual case, so callers need not build a groups generator themselves.
    */
   public FacebookInviteListAdapter(Context context, StringKeyItemsProvider<FacebookFriend> provider) {
      this(context, provider, new FacebookInviteGroupsGenerator());
   }

   @Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The cast assumes the row layout passed to the base constructor inflates to a
		// FacebookInviteListItem; any other root type throws ClassCastException here.
		final FacebookInviteListItem view = (FacebookInviteListItem) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final FacebookFriend data = (FacebookFriend)getChild(groupPosition, childPosition);
		
		// The friend is set on every call, for recycled and new rows alike, so a reused row is
		// handed the friend at its current position.
		view.setData(data);

		return view;
	}

}
