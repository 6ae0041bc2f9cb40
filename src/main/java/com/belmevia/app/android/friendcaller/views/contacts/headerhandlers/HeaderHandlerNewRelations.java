/*
 * Header for a list of newly found friends, where the user keeps the ones they select. On confirm,
 * after the online check, each NewFriendsCache entry not selected under "friends" is passed to
 * BatchDeleteHandler and the activity is finished.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.Activity;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.NewFriendsCache;
import com.belmevia.app.android.friendcaller.util.BatchDeleteHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeaderHandlerNewRelations extends HeaderHandlerNormal {
	public HeaderHandlerNewRelations() {
		super(ContactsListModus.Normal);
	}

	@Override
	public void onRightButtonClicked(ViewContacts view) {
		if(!view.handleMustBeOnline()) {

			Collection<String> items = getUnselectedItems();
			// Logs the ids about to be removed.
			Ln.d("fc_tmp", "HeaderHandlerNewRelations.onRightButtonClicked() - DELETE: %s", Arrays.toString(items.toArray(new String[items.size()])));
			// No contacts collection is passed, only the unselected friend ids.
			new BatchDeleteHandler().delete(items, null);
			((Activity)view.getContext()).finish();
		}
	}

	
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_ok;
	}

	public int getTitle() {
		return R.string.NewRelationsFormTitle;
	}
	
	private Collection<String> getUnselectedItems() {
		// The cache is copied into a HashSet before iterating, so duplicates collapse and the loop
		// never walks the cache itself. Example: cache {a, b, c} with b selected yields [a, c].
		Set<String> newFriends = new HashSet<String>(NewFriendsCache.instance());
		List<String> result = new ArrayList<String>();
		for(String cur : newFriends) {
			if(!SelectionManager.instance().isSelected("friends", cur)) {
				result.add(cur);
			}
		}
		return result;
		
	}	
}
