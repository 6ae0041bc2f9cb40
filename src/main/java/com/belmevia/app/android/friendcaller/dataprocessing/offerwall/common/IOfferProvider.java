/*
 * One offer source: exposes its stored offers, refetches them, empties them and picks one at
 * random.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import java.util.EnumSet;
import java.util.List;

public interface IOfferProvider {

	public List<IOffer> getOffers();
	public List<IOffer> refreshOffers();
	public void clear();
	public IOffer getRandomOffer(EnumSet<OfferType> filter, boolean allowSameTwice);
}
