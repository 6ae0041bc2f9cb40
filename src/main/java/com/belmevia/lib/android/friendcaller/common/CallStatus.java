/*
 * Call states, each flagged as ending the call or not. toString gives a localized label from the
 * app's resources.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;

public enum CallStatus {
	None(false),
	Ringing(false),
	Connected(false),
	Decline(true),
	Hungup(true),
	Busy(true),
	PaymentRequered(true),
	TemporaryUnavailable(true),		
	Error(true);
	
	/**
	 * True for Decline, Hungup, Busy, PaymentRequered, TemporaryUnavailable and Error; None,
	 * Ringing and Connected are ongoing states.
	 */
	private boolean _isTerminationStatus;
	private CallStatus(boolean isTerminationStatus) {
		_isTerminationStatus = isTerminationStatus;
	}
	
	public boolean isTerminationStatus() {
		return _isTerminationStatus;
	}
	
	public String toString() {
		// The app context is fetched on every call, so toString needs the application to be
		// initialized. None falls to the default branch and returns the fixed, unlocalized
		// "Calling".
		final Resources res = FriendCallerApp.getAppContext().getResources();
		
		String result = "Calling";
		
		switch(this) {
			case Ringing:
				result = res.getString(R.string.CallBarRinging);
				break;
			case Connected:
				result = res.getString(R.string.CallBarConnected);
				break;
			case Decline:
				result = res.getString(R.string.CallBarDecline);
				break;
			case Hungup:
				result = res.getString(R.string.CallBarHungUp);
				break;
			case Busy:
				result = res.getString(R.string.CallBarBusy);
				break;
			case PaymentRequered:
				result = res.getString(R.string.call_status_payment_required);
				break;			
			case TemporaryUnavailable:
				result = res.getString(R.string.call_status_unavailable);
				break;
			case Error:
				result = res.getString(R.string.CallBarError);
				break;
			default:
				result = "Calling";
				break;			
		}
		
		return result;
	}
}
