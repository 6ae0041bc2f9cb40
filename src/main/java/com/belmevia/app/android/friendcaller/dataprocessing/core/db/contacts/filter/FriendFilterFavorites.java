/*
 * Lets through rows whose user id the contact extra provider marks as a favorite; the user id
 * column index is found on the first call and reused.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;

public class FriendFilterFavorites extends BaseFriendFilter {

	public FriendFilterFavorites() {
		super(FriendFilterType.Favorites);
	}
	
	private int _userId = -1;
	
	@Override
	public boolean letPass(Cursor cursor) {
		if(_userId < 0){
			_userId = cursor.getColumnIndex(
					BaseContactTable.Column.UserId.getAlias(FriendTable.NAME)
							);
		}
		
		final String id = cursor.getString(_userId);
		
		// Asks the provider on each row, so the result follows the provider's current favorites
		// each time filter() runs.
		return Providers.getContactExtraProvider().isFavorite(id);
	}

	@Override
	public String toString(Context context) {
		// Returns a label, so this filter appears in the wrapper's description.
		return context.getString(R.string.filter_favorites_tostring);
	}
}
