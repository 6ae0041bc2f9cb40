/*
 * Rebuilds the provider's offer list from the Flurry SDK. Each raw offer is wrapped without
 * fetching its market URL, so getOffertUrl stays null for these offers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.flurry.android.Offer;

import java.util.ArrayList;
import java.util.List;

public class FlurryOfferProvider extends BaseOfferProvider {
	
	/**
	 * Collects the id of every offer the SDK currently lists and passes them all to removeOffers
	 * in a single call.
	 */
	private void removeOffers(){
		List<Long> ids = new ArrayList<Long>();
		List<Offer> offers = Flurry.getAllOffers();
		for(Offer curRawOffer : offers){
			ids.add(curRawOffer.getId());
		}
		Flurry.removeOffers(ids);		
	}

	@Override
	public synchronized List<IOffer> refreshOffers() {
		removeOffers();
		getOffers().clear();
		List<Offer> offers = Flurry.getAllOffers();
		for(Offer curRawOffer : offers){
			FlurryOffer offer = new FlurryOffer(curRawOffer, false);
			getOffers().add(offer);
		}
		return getOffers();
	}
	

}
