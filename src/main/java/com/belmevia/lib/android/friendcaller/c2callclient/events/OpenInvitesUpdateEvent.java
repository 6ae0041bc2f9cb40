/*
 * Event tagged OpenInvites holding a collection of open invitations, and the field has package
 * visibility, so classes in this package can read or replace it without the getter.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.OpenInvite;

import java.util.Collection;

public class OpenInvitesUpdateEvent extends C2CallEvent {

	Collection<OpenInvite> _openInvites;
	
	public OpenInvitesUpdateEvent(Collection<OpenInvite> openInvites) {
		super(C2CallEventType.OpenInvites);
		_openInvites = openInvites;
	}
	
	public Collection<OpenInvite> getOpenInvites(){
		return _openInvites;
	}

}
