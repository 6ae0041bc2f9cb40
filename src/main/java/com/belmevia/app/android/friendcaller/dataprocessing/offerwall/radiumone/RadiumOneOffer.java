/*
 * Represents one RadiumOne offer. The data handling comes from BaseOffer, and this class only
 * fixes the priority, the provider name and which offers count as top offers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.radiumone;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class RadiumOneOffer extends BaseOffer implements IOffer{

	public RadiumOneOffer(String id, String name, String description, String offerUrl, String largeImageUrl, String smallImageUrl, EnumSet<OfferType> type, int price, int reward) {
		super(id, name, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward);
	}

	@Override
	public int getPriority(){
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean shortName){
		return shortName ? "R1" : "RadiumOne";
	}

	@Override
	public boolean isTopOffer(){
		// A top offer needs a non-null type set, isFree() true, and Video or Download in the set.
		// For example, {Free, Video} qualifies when isFree() holds, while {Survey} never does.
		return getType() != null && isFree() &&
			   (getType().contains(OfferType.Video) ||
				getType().contains(OfferType.Download))
		;
	}
}
