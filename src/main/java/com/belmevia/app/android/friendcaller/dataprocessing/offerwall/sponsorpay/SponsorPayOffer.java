/*
 * Represents one SponsorPay offer on top of BaseOffer, overriding the priority, the provider name,
 * and the free and top-offer rules.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class SponsorPayOffer extends BaseOffer {
	public SponsorPayOffer(String id, String name, String description, String offerUrl, String largeImageUrl, String smallImageUrl, EnumSet<OfferType> type, int price, int reward){
		super(id, name, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward);
	}	

	@Override
	public int getPriority(){
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean shortName){
		return shortName ? "SP" : "SponsorPay";
	}

	@Override
	public boolean isFree(){
		// Free here means the type set contains Download, whatever other types are present. A set
		// of {Free, Video} is therefore not free.
		return getType().contains(OfferType.Download);
	}

	@Override
	public boolean isTopOffer(){
		// Uses the same test as isFree, so for this provider an offer is a top offer exactly when
		// it is free.
		return getType().contains(OfferType.Download)
		;
	}
}
