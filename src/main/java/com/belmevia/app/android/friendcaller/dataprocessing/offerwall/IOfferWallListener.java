/*
 * Callbacks for an offer wall: offers finished loading, or an offer was clicked with its URL.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall;

public interface IOfferWallListener {
	
	void onOffersLoaded();
	
	void onOfferClicked(String url);

}
