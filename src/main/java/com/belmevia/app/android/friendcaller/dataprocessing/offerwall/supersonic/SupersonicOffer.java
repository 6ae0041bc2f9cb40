/*
 * Represents a Supersonic offer on top of the shared offer base. It has a fixed priority of 1 and
 * the provider names "SSA" and "Supersonic". It counts as a top offer only when its type set
 * includes Video.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.supersonic;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class SupersonicOffer extends BaseOffer{

	public SupersonicOffer(String id, String name, String description,
			String offerUrl, String largeImageUrl, String smallImageUrl,
			EnumSet<OfferType> type, int price, int reward) {
		super(id, name, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean shortForm) {
		return shortForm ? "SSA" : "Supersonic";
	}

	@Override
	public boolean isTopOffer() {
		return getType().contains(OfferType.Video);
	}

}
