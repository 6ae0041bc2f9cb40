/*
 * Turns a Trialpay feed, a JSON array of entries, into offers. Unlike the Supersonic parser it
 * keeps every entry, with no filtering. Each payout is converted to an integer reward, the
 * category string is mapped to one offer type, and the action URL serves as both id and link.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.trialpay;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.trialpay.json.TrialpayResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class TrialpayFeedParser implements IOfferFeedParser {

	@Override
	public List<IOffer> parse(String feed) {
		List<IOffer> res = null;
		try{
			if(feed == null)
				return res;
			
			Gson gson = new Gson();
			Profile profile = Providers.getProfileProvider().getData();
			if(profile == null)
					return null;
			// A TypeToken is needed so Gson can decode a list of TrialpayResponse, which a plain
			// class literal cannot express.
			Type listType = new TypeToken<List<TrialpayResponse>>() {}.getType();
			List<TrialpayResponse> response = gson.fromJson(feed, listType);
			res = new ArrayList<IOffer>();
			// If Gson yields null, the loop in fillOffers throws, and the catch makes parse return
			// null.
			fillOffers(res, response);
			
		}catch(Exception ex){
			ex.printStackTrace();
			res = null;
		}
		return res;
	}
	
	private void fillOffers(List<IOffer> offers, List<TrialpayResponse> response){
		offers.clear();
		for(TrialpayResponse cur : response){
			int reward = 0;
			// The payout is moved two decimal places to the right and truncated. A payout of 1.25
			// becomes 125, and 0.999 becomes 99. A missing payout gives a reward of 0.
			if(cur.getPayout() != null)
				reward = BigDecimal.valueOf(cur.getPayout().doubleValue()).movePointRight(2).intValue();
			
			OfferType offerType = createType(cur.getCategory());
			
			TrialpayOffer offer = new TrialpayOffer(
					cur.getAction_url(), 
					cur.getName(), 
					cur.getDescription(), 
					cur.getAction_url(),
					cur.getImage(),
					EnumSet.of(offerType),
					0, 
					reward);
			offers.add(offer);
		}
	}

	/**
	 * The match is exact and case-sensitive, so "video" or null maps to None.
	 */
	private static OfferType createType(String category){
		return ("Free".equals(category) ? OfferType.Free 
			: "Shopping".equals(category) ? OfferType.Sale 
			: "Video".equals(category) ? OfferType.Video 
			: OfferType.None);
	}

}
