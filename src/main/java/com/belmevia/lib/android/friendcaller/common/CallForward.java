/*
 * Call-forwarding setting made of an on/off switch and a target string.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class CallForward {
	private boolean _enableForward;
	private String _forwardTo;
	
	public CallForward() {}
	
	public CallForward(boolean enableForward, String forwardTo){
		setEnableForward(enableForward);
		setForwardTo(forwardTo);
	}

	public void setEnableForward(boolean enableForward) {
		_enableForward = enableForward;
	}

	public boolean isEnableForward() {
		return _enableForward;
	}

	public void setForwardTo(String forwardTo) {
		_forwardTo = forwardTo;
	}

	public String getForwardTo() {
		return _forwardTo;
	}	
	
	public boolean isEnabled() {
		// Both conditions are needed: with the switch on but a target of "" or null, the result is
		// false.
		return _enableForward == true && !StringExtra.isNullOrEmpty(_forwardTo);
	}
}
