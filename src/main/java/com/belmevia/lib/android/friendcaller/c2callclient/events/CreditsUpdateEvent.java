/*
 * Event tagged CreditsUpdate carrying a Credits value, which can be given at construction or set
 * later through setCredits.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Credits;

public class CreditsUpdateEvent extends C2CallEvent {
	private Credits _credits;
	
	/**
	 * Leaves the credits null until setCredits is called.
	 */
	public CreditsUpdateEvent(){
		super(C2CallEventType.CreditsUpdate);
		
	}
	public CreditsUpdateEvent(Credits credits){
		this();
		setCredits(credits);
	}
	
	public void setCredits(Credits _credits) {
		this._credits = _credits;
	}
	public Credits getCredits() {
		return _credits;
	}
}
