/*
 * Turns an Aarki JSON feed into offers: parse deserializes the text with Gson, fillOffers walks
 * the raw entries, and convertToOffer builds an AarkiOffer from each, dropping any whose payout or
 * type can't be read or whose reward is below 2 cents. Null input, a missing profile or any
 * exception gives null, while a response without offers gives an empty list.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.aarki.json.AarkiResponse;
import com.belmevia.lib.android.friendcaller.thirdparty.aarki.json.Offers;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AarkiFeedParser implements IOfferFeedParser {
	@Override
	public List<IOffer> parse(String data) {
		List<IOffer> offers = null;
		
		if(data == null)
			offers = null;
		else {
			try {
				Gson gson = new Gson();
				// No profile field is read here; a null profile alone makes the result null.
				Profile profile = Providers.getProfileProvider().getData();
				if(profile == null) {
					offers = null;
				} else {
					AarkiResponse response = gson.fromJson(data, AarkiResponse.class);
					offers = new ArrayList<IOffer>();
					fillOffers(offers, response);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				offers = null;
			}
		}
		return offers;
	}

	private void fillOffers(List<IOffer> offers, AarkiResponse response) {
		offers.clear();
		if(response == null || response.getResponse() == null)
			return;
		
		List<Offers> rawOffers = response.getResponse().getOffers();
		if(rawOffers == null)
			return;
		
		// pos only advances for kept offers, so positions run 0, 1, 2 without gaps: if the second
		// entry is dropped, the third gets 1.
		int pos = 0;
		for(Offers curOffer : rawOffers) {
			final AarkiOffer offer = convertToOffer(curOffer, pos);
			if(offer != null) {
				offers.add(offer);
				pos++;
			}
		}
	}

	private AarkiOffer convertToOffer(Offers rawOffer, int pos) {
		// A null id makes BaseOffer assign a random UUID, so the same feed entry gets a new unique
		// id on each parse.
		final String id = null;
		final String name = rawOffer.getName();
		final String description = rawOffer.getAd_copy(); 
		final String offerUrl =  rawOffer.getUrl();
		final String smallPicUrl = rawOffer.getImage_url(); 
		final String largePicUrl = smallPicUrl; 
		
		final EnumSet<OfferType> type = getOfferType(rawOffer);
		final Integer reward = getReward(rawOffer); 
		
		if(reward == null || type == null)
			return null;
		
		if(!isFeasibleOffer(reward, type))
			return null;
		
		return new AarkiOffer(
					id, 
					name, 
					description, 
					offerUrl, 
					largePicUrl, 
					smallPicUrl, 
					type, 
					0, 
					reward,
					pos);
	}

	private boolean isFeasibleOffer(int reward, EnumSet<OfferType> type) {
		// Reward is in cents, so a payout below 0.02 is rejected.
		return reward >= 2;
	}

	private Integer getReward(Offers rawOffer) {
		Integer result = null;
		try {
			String strReward = rawOffer.getPayout();
			Double reward = Double.parseDouble(strReward);
			// Shifts two decimal places and truncates: payout "1.25" gives 125, "0.019" gives 1; a
			// null or non-numeric payout throws, is caught, and yields null.
			result = BigDecimal.valueOf(reward).movePointRight(2).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	private EnumSet<OfferType> getOfferType(Offers rawOffer) {
		try {
			EnumSet<OfferType> type = EnumSet.noneOf(OfferType.class);
			// A purchase flag gives NonFree, otherwise Free, and an install flag adds Download;
			// any exception from the accessors yields null and the offer is dropped.
			if(rawOffer.getPurchase()) {
				type.add(OfferType.NonFree);
			} else {
				type.add(OfferType.Free);
			}
			
			if(rawOffer.getInstall()) {
				type.add(OfferType.Download);
			} 
			
			return type;
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}
	}
	
}
