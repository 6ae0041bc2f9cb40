/*
 * Stand-in for the Flurry SDK's AppCircle offer list: it holds no offers (an empty list, never
 * null), so there is none to take or accept.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppCircle {

	public List<Offer> getAllOffers(String hook) {
		return new ArrayList<Offer>();
	}

	public Offer getOffer(String hook) {
		return null;
	}

	public void removeOffers(List<Long> offerIds) {
	}

	public void acceptOffer(Context context, long offerId) {
		throw new IllegalArgumentException("no offer " + offerId);
	}
}
