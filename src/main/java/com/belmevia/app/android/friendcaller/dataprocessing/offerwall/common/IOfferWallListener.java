/*
 * Callbacks for an offer click, given its id, and for finished loading.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

public interface IOfferWallListener {
	public void onOfferClicked(String strId);
	public void onOffersLoaded();
}
