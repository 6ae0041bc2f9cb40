/*
 * Hosts the open-invites screen: createContent inflates the content layout, then builds an
 * OpenInvitesListAdapter over the open-invites provider held by the service mediator's event
 * listener and hands it to the content, which shows all groups expanded.
 */
package com.belmevia.app.android.friendcaller.views.openinvites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesListAdapter;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class ViewOpenInvites extends BaseView {

	public ViewOpenInvites(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		// View.inflate returns only after the root's onFinishInflate has run, so the content's
		// list view already exists when setOpenInvitesListAdapter is called below.
		ViewContentOpenInvites content = (ViewContentOpenInvites)View.inflate(context, R.layout.view_content_openinvites, null);
		
		// Set adapter for open invites
		final StringKeyItemsProvider<OpenInvite> itemsProvider = FriendCallerServiceMediator.instance().getEventListener().getOpenInvitesProvider();
		CustomExpandableListAdapter<OpenInvite> adapter = new OpenInvitesListAdapter(getContext(), itemsProvider);
		content.setOpenInvitesListAdapter(adapter);
		
		return content;
	}

}
