/*
 * Dispatches app events to an offer check through one shared instance and reports whether an offer
 * was handled. process switches on the event type: AfterPstnCall goes to processAfterPstnCall,
 * which returns false, and None falls through and also returns false. The instance holds no state.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.common;

import android.app.Activity;

public class InterstitialOfferHandler {
	public enum EventType{
		None, AfterPstnCall
	}
	// ********************************************************
	// Static Members
	// ********************************************************
	private static InterstitialOfferHandler __instance = 
		new InterstitialOfferHandler();
	
	public static InterstitialOfferHandler instance(){
		return __instance;
	}
	// ********************************************************
	// Members
	// ********************************************************

	private InterstitialOfferHandler(){
	}
	
	// ********************************************************
	// Public
	// ********************************************************
	public boolean process(Activity context, EventType type){
		boolean bRet = false;
		// There is no default branch, so None and any type without a case keep bRet false.
		switch(type){
		case AfterPstnCall:
			bRet = processAfterPstnCall(context);
			break;
		}
		return bRet;
	}

	// ********************************************************
	// Private
	// ********************************************************
	private boolean processAfterPstnCall(Activity context){
		return false;
	}
	
}
