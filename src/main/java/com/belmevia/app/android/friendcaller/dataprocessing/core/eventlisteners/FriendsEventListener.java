/*
 * Stores a friends update from the C2Call client in the same way as the contacts listener. The
 * list is converted to ContentValues, bulk-inserted into the friends URI of
 * ContactContentProvider, added to PhoneNumberCache, and its size is logged.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import android.content.ContentValues;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.FriendsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class FriendsEventListener extends BaseEventListener {
	
	public FriendsEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if (event.getEventType() != C2CallEventType.FriendsUpdate)
			assert false;
		else {
			final FriendsUpdateEvent e 		= (FriendsUpdateEvent)event;
			final List<ContactData> friends = e.getFriends();
			final ContentValues[] values 	= ContactContentProvider.toContentValues(friends);
			// A null conversion skips the insert while the cache is still updated; the friends URI
			// written here is the one the incoming-call listener reads when resolving caller
			// names.
			if (values != null) {
				FriendCallerApp.getAppContext().getContentResolver().bulkInsert(ContactContentProvider.CONTENT_URI_FRIENDS, values);
			}
			PhoneNumberCache.instance().add(friends);
			Ln.d("fc_tmp", "FriendsEventListener.handleEvent() - %d", friends.size());
		} 
	
	}
}
