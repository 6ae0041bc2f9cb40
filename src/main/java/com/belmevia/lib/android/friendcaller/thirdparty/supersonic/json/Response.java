/*
 * Holds the feed's offer list, which is null when the key is missing.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

import java.util.List;

public class Response {
	private List<Offers> offers;

	public List<Offers> getOffers() {
		return offers;
	}
}
