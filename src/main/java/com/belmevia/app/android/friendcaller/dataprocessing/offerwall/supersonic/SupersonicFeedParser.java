/*
 * Turns a Supersonic JSON offer feed into a list of offers for the offer wall. parse decodes the
 * feed with Gson, fillOffers walks the raw offers, and convertToOffer builds a SupersonicOffer
 * from each usable one. It picks the smallest image with getimageUrl, maps scope ids to offer
 * types with getOfferType, and keeps an offer only if isFeasibleOffer accepts it. Raw offers that
 * are missing data or fail the filter are dropped, so the list may be empty.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.supersonic;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json.ComplimentaryCreatives;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json.Creatives;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json.Offers;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json.Scopes;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json.SupersonicResponse;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SupersonicFeedParser implements IOfferFeedParser {

	/**
	 * Returns null when the feed is null, when no profile is loaded, or when decoding throws.
	 * Otherwise it returns a new list, which may be empty. The profile is only checked for null
	 * and is not used further.
	 */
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
			SupersonicResponse response = gson.fromJson(feed, SupersonicResponse.class);
			res = new ArrayList<IOffer>();
			// If Gson yields a null response, fillOffers leaves the list empty rather than
			// failing.
			fillOffers(res, response);
			
		}catch(Exception ex){
			ex.printStackTrace();
			res = null;
		}
		return res;
	}
	
	private void fillOffers(List<IOffer> offers, SupersonicResponse response){
		offers.clear();
		if(response == null || response.getResponse() == null)
			return;
		List<Offers> rawOffers = response.getResponse().getOffers();
		if(rawOffers == null)
			return;
		
		// Each raw offer is converted on its own, and a null result just skips that entry.
		for(Offers curOffer : rawOffers){
			SupersonicOffer offer = convertToOffer(curOffer);
			if(offer != null)
				offers.add(offer);
		}
	}
	
	/**
	 * Returns null unless every check passes: creatives are present, the first creative has
	 * complimentary creatives with a sized image, and the offer id is non-null. Only the first
	 * creative supplies the title, link and image.
	 */
	private SupersonicOffer convertToOffer(Offers rawOffer){
		SupersonicOffer res = null;
		if(rawOffer.getCreatives() != null && rawOffer.getCreatives().isEmpty() == false){
			Creatives creative = rawOffer.getCreatives().get(0);
			if(creative.getComplimentaryCreatives() != null && creative.getComplimentaryCreatives().isEmpty() == false){
				String imageUrl = getimageUrl(creative.getComplimentaryCreatives());
				if(StringExtra.isNullOrEmpty(imageUrl) == false){
					Integer iRes = rawOffer.getOfferId();
					if(iRes != null){
						String id = iRes.toString();
						String name = creative.getTitle();
						String description = rawOffer.getDisclaimer();
						String offerUrl = creative.getUrl();
						// If the link starts with the provider's base address written twice in a
						// row, the doubled prefix is collapsed into one copy.
						if(offerUrl != null && offerUrl.startsWith("http://www.supersonicads.comhttp://www.supersonicads.com")){
							offerUrl = offerUrl.replace("http://www.supersonicads.comhttp://www.supersonicads.com", "http://www.supersonicads.com");
						}
						// The same smallest image serves as both the large and the small image,
						// and the price is fixed at 0.
						String largeImageUrl = imageUrl;
						String smallImageUrl = imageUrl;
						EnumSet<OfferType> offerType = getOfferType(rawOffer);
						int price = 0;
						int reward = rawOffer.getRewards();
						
						if(isFeasibleOffer(reward, offerType)){
							res = new SupersonicOffer(id, name, description, offerUrl, largeImageUrl, smallImageUrl, offerType, price, reward);
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Keeps the raw image of the entry with the smallest width times height, and skips entries
	 * without both sizes. For 100x50 (5000) and 60x60 (3600), the 60x60 image wins. On a tie the
	 * earlier entry stays, because the comparison is strict. Returns null if no entry has both
	 * sizes.
	 */
	private String getimageUrl(List<ComplimentaryCreatives> complCreatives){
		String res = null;
		if(complCreatives == null)
			return res;
		
		// try to get smallest image within given set
		int minSize = -1;
		for(ComplimentaryCreatives cur : complCreatives){
			Integer width = cur.getWidth();
			Integer height = cur.getHeight();
			if(width == null || height == null)
				continue;
			
			int curSize = width * height;
			if(minSize < 0 || curSize < minSize){
				minSize = curSize;
				res = cur.getRaw();
			}
		}
		return res;
	}

	/**
	 * Example: a reward of 5 with types {Video, Free} passes. A reward of 1, or types of only
	 * {Free}, is rejected.
	 */
	private boolean isFeasibleOffer(int reward, EnumSet<OfferType> offerType) {
		return reward >= 2
				&& (offerType.contains(OfferType.Video)
						|| offerType.contains(OfferType.Mobile)
						|| offerType.contains(OfferType.Game));
	}
	
	/**
	 * Unknown or null scope ids add nothing. A set built from repeated ids holds each type once.
	 */
	private EnumSet<OfferType> getOfferType(Offers rawOffer){
		EnumSet<OfferType> res = EnumSet.noneOf(OfferType.class);
		List<Scopes> scopes = rawOffer.getScopes();
		if(scopes == null || scopes.isEmpty() == true)
			return res;
		
		for(Scopes cur : scopes){
			if(cur.getId() == null)
				continue;
			
			switch(cur.getId()){
				case 3:
					res.add(OfferType.Mobile);
					break;
				case 4 :
					res.add(OfferType.Free);
					break;
				case 5: 
					res.add(OfferType.Game);
					break;
				// Scope 6 marks the offer as both Video and Free.
				case 6: 
					res.add(OfferType.Video);
					res.add(OfferType.Free);
					break;
			}
		}
			
			
		return res;
	}
	

}
