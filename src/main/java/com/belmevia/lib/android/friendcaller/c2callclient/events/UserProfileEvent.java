/*
 * Event tagged UserProfile carrying one Profile, stored as given and returned by getProfile().
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Profile;

public class UserProfileEvent extends C2CallEvent {
	
	private Profile _profile;

	public UserProfileEvent(Profile profile) {
		super(C2CallEventType.UserProfile);
		_profile = profile;
	}
	
	public Profile getProfile(){
		return _profile;
	}

}
