/*
 * Event tagged Invite pairing an API response string with an Invitation, and the constructor goes
 * through the public setters, which only store the values.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.Invitation;

public class InviteEvent extends C2CallEvent {
	private String _apiResponse;
	private Invitation _invitation;
	
	public InviteEvent(String apiResponse, Invitation invitation){
		super(C2CallEventType.Invite);
		setApiResponse(apiResponse);
		setinvitation(invitation);
	}
	
	public void setApiResponse(String _apiResponse) {
		this._apiResponse = _apiResponse;
	}
	public String getApiResponse() {
		return _apiResponse;
	}
	/**
	 * The lowercase name differs from the getInvitation getter, but it sets the same field.
	 */
	public void setinvitation(Invitation _invitation) {
		this._invitation = _invitation;
	}
	public Invitation getInvitation() {
		return _invitation;
	}
}
