/*
 * Lets through confirmed rows with a non-empty user id other than a fixed excluded id and the
 * profile's own call-me link id. The column indexes and the call-me link id are fetched together
 * on the first row and kept for the life of the instance, so a call-me link created later is not
 * seen by that instance.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

/**
 * Exclude the testcall user and callme link and unconfirmed friends
 */
public class FriendFilterRealContacts extends BaseFriendFilter {

	public FriendFilterRealContacts() {
		super(FriendFilterType.RealContacts);
	}
	
	// =============================================================================
	// Fields
	// =============================================================================	
	private int _friendsIdIdx = -1;
	private int _confirmedIdx = -1;
	/**
	 * Stays null when the profile has no call-me link or fetching it fails; userid.equals(null) is
	 * then false, so no row is dropped as a call-me link.
	 */
	private String _callmeId;
	
	// =============================================================================
	// ICursorFilter Implementation
	// =============================================================================
	@Override
	public boolean letPass(Cursor cursor) {
		if(_friendsIdIdx < 0){
			init(cursor);
		}
		
		final String userid = cursor.getString(_friendsIdIdx);
		final int confirmed = cursor.getInt(_confirmedIdx);			
		
		// Checked before the comparisons below, which call equals on userid.
		if(StringExtra.isNullOrEmpty(userid)) return false;		
		
		final boolean isTestCall = userid.equals("9bc2858f1194dc1c107");
		final boolean isCallMeLink = userid.equals(_callmeId);
		final boolean isConfirmed = confirmed != 0;
		
		// All three must hold; e.g. a confirmed row whose id equals the call-me id is rejected.
		if(!isTestCall && !isCallMeLink && isConfirmed) {
			return true;
		}
		else return false;				
	}
	
	private void init(Cursor cursor){
		_friendsIdIdx 	= cursor.getColumnIndex(BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
		_confirmedIdx 	= cursor.getColumnIndex(BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME));
		
		// A failure here is only logged; the column indexes above are already set, so filtering
		// goes on without the call-me check.
		try {
			final CallMeLink callmeLink = Providers.getProfileProvider().getData().getCallMeLink();
			if(callmeLink != null){
				_callmeId = callmeLink.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString(Context context) {
		// Returning null keeps this filter out of the wrapper's description.
		return null;
	}
}
