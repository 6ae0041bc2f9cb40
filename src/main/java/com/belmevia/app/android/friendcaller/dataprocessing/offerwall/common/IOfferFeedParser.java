/*
 * Turns a raw feed string from one offer source into offers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import java.util.List;

public interface IOfferFeedParser {
	public List<IOffer> parse(String raw);
}
