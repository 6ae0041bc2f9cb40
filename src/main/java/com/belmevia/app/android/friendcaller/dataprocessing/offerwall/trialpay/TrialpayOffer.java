/*
 * Represents a Trialpay offer on top of the shared offer base. One image URL fills both image
 * slots. It always reports itself as free and as a top offer, with priority 1 and the names "TP"
 * and "Trialpay".
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.trialpay;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class TrialpayOffer extends BaseOffer {

	public TrialpayOffer(String id, String name, String description,
			String offerUrl, String imageUrl, 
			EnumSet<OfferType> type, int price, int reward) {
		super(id, name, description, offerUrl, imageUrl, imageUrl, type, price, reward);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean shortForm) {
		return shortForm ? "TP" :"Trialpay";
	}

	@Override
	public boolean isFree() {
		return true;
	}

	@Override
	public boolean isTopOffer() {
		return true;
	}

}
