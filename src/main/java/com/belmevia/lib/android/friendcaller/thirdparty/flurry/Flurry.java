/*
 * Wraps the Flurry analytics agent for session tracking, event logging and its app-circle offers.
 * Every method except acceptOffer does nothing unless CompileTimeCondition.ENABLE_FLURRY is set.
 * The event methods catch and print any exception, so analytics failures never reach the caller.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.flurry;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.androidlog.Ln;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Flurry {

	private final static String __id = "FLURRY_API_KEY";
	private final static String __offerwallHook = "testHook88";
	
	public static void onStartSession(Context context) {
		if(CompileTimeCondition.ENABLE_FLURRY){
			FlurryAgent.enableAppCircle();
			FlurryAgent.onStartSession(context, __id);
		}
	}

	public static void onEndSession(Context context) {
		if(CompileTimeCondition.ENABLE_FLURRY){
			FlurryAgent.onEndSession(context);
		}
	}

	public static void onEvent(FlurryEventType eventType, String paramName, String paramValue) {
		try{
			if(CompileTimeCondition.ENABLE_FLURRY){
				// Each call sends exactly one parameter with the event.
				final Map<String, String> params = new HashMap<String, String>();
				params.put(paramName, paramValue);
				FlurryAgent.onEvent(eventType.value(), params);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void onEvent(FlurryEventType eventType) {
		try{
			if(CompileTimeCondition.ENABLE_FLURRY){
				FlurryAgent.onEvent(eventType.value());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void removeOffers(List offers){
		if(CompileTimeCondition.ENABLE_FLURRY){
			FlurryAgent.getAppCircle().removeOffers(offers);
		}
	}
	
	/**
	 * Not gated by the compile-time flag. It returns true only when the call completes without
	 * throwing, and false otherwise.
	 */
	public static boolean acceptOffer(Context context, long offerId) {
		try{
			FlurryAgent.getAppCircle().acceptOffer(context, offerId);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null, not an empty list, when Flurry is disabled, so callers must check for null.
	 */
	public static List getAllOffers(){
		if(CompileTimeCondition.ENABLE_FLURRY){
			final List ret = new ArrayList();
	
			// keep only free offers
			final List offers = FlurryAgent.getAppCircle().getAllOffers(__offerwallHook);
			Ln.d("fc_tmp", "Flurry.getAllOffers() - %d", offers.size());
			for (final Object offer : offers) {
				final Offer typedOffer = (Offer) offer;
				Ln.d("fc_tmp", "Flurry.getAllOffers() - Offer: %s / %s", typedOffer.getName(), typedOffer.getUrl());
				// Only zero-priced offers are kept. For example, offers priced 0, 5 and 0 yield a
				// list of two.
				if (typedOffer.getPrice() == 0) {
					ret.add(typedOffer);
				}
			}
			return ret;
		}
		return null;		
	}
	
	public static Offer getOffer(){
		if(CompileTimeCondition.ENABLE_FLURRY){
			return FlurryAgent.getAppCircle().getOffer(__offerwallHook);
		}
		// Also null when Flurry is disabled.
		return null;
	}
	
}
