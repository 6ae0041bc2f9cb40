/*
 * Event tagged HandleInvite pairing an open invitation with the action to take on it, either
 * Confirm or Reject, and both can be replaced after construction.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class HandleInviteEvent extends C2CallEvent {
	
	public enum ActionType{
		Confirm,
		Reject,
	}
	
	private OpenInvite _invite;
	private ActionType _action;
	
	public HandleInviteEvent(ActionType action, OpenInvite invite){
		super(C2CallEventType.HandleInvite);
		_action = action;
		_invite = invite;
	}
	
	public OpenInvite getInvite(){
		return _invite;
	}
	
	/**
	 * Sets the same field that getInvite reads, despite the different name.
	 */
	public void setOpenInvite(OpenInvite invite){
		_invite = invite;
	}

	public ActionType getAction() {
		return _action;
	}
	
	public void setAction(ActionType action){
		_action = action;
	}


}
