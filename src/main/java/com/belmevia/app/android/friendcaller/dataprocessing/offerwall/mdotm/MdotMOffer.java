/*
 * An MdotM feed offer: BaseOffer holds the parsed fields, and this class adds the provider name, a
 * fixed priority and a free flag.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.mdotm;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class MdotMOffer extends BaseOffer {

	public MdotMOffer(String id, String title, String description,
			String offerUrl, String largeImageUrl, String smallImageUrl, EnumSet<OfferType> type, int price, int reward) {
		
		super(id, title, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward);
	}

	/**
	 * Fixed priority of 1, compared with 10 for Flurry offers.
	 */
	@Override
	public int getPriority() {		
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean short_name) {
		return short_name ? "MDM" : "MdotM";
	}

	@Override
	public boolean isFree() {
		return true;
	}

}
