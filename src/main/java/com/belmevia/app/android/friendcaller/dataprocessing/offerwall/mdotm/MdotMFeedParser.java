/*
 * Parses an offer feed that arrives as JSON text despite the parameter name. The root must carry
 * an integer "error" equal to 0 and a "response" object holding a non-null "offers" array. Each
 * array element becomes an MdotMOffer built from its title, text, URL, image and payout. A bad
 * element is skipped, while a failure at the top level returns null.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.mdotm;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MdotMFeedParser implements IOfferFeedParser {

	@Override
	public List<IOffer> parse(String xmlFeed) {
		List<IOffer> output = null;
		if(StringExtra.isNullOrEmpty(xmlFeed))
			return output;
		
		try{
			JSONObject root = new JSONObject(xmlFeed);
			if(isValid(root) && root.has(__response)){
				JSONObject response = root.getJSONObject(__response);
				if(response.has(__offers) && !response.isNull(__offers)){
					JSONArray jsonOffers = response.getJSONArray(__offers);
					output = new ArrayList<IOffer>();
					fillOffers(output, jsonOffers);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			output = null;
		}
		
		return output;
	}

	/**
	 * Each element has its own try block, so one malformed element is skipped without losing the
	 * others.
	 */
	private void fillOffers(List<IOffer> offers, JSONArray offerElements){
		for(int i = 0; i < offerElements.length(); i++ ){
			try{
				JSONObject curObject = offerElements.getJSONObject(i);				
				IOffer curOffer = elementToOffer(curObject);
				if(curOffer != null){
					offers.add(curOffer);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * A missing adTitle, adText, url, graphicfile or payout key throws JSONException here and
	 * yields null.
	 */
	private IOffer elementToOffer(JSONObject offer) {
		MdotMOffer output = null;
		
		try{
			String addId = getId(offer);
			String title = getTitle(offer);
			String description = getDescription(offer);
			String offerUrl = getOfferUrl(offer);
			String imageUrl = getLargeImageUrl(offer);
			String smallImageUrl = getSmallImageUrl(offer);
			EnumSet<OfferType> type = getOfferType(offer);
			int price = getPrice(offer);
			int reward = getReward(offer);
			
			output = new MdotMOffer(addId, title, description, offerUrl, imageUrl, smallImageUrl
								, type, price, reward);
			
		} catch (Exception ex){
			ex.printStackTrace();
			output = null;
		}
		return output;
	}

	/**
	 * Converts the payout to hundredths with truncation: "0.35" becomes 35, "1.5" becomes 150 and
	 * "0.355" becomes 35. Non-numeric text throws, and elementToOffer catches that.
	 */
	private int getReward(JSONObject offer) throws JSONException {
		String strValue = offer.getString(__reward);
		Double dValue = Double.parseDouble(strValue);
		return BigDecimal.valueOf(dValue).movePointRight(2).intValue();
	}

	/**
	 * The feed price is not read; every offer gets 0.
	 */
	private int getPrice(JSONObject offer) {
		return 0;
	}

	private EnumSet<OfferType> getOfferType(JSONObject offer) {		
		return EnumSet.of(OfferType.Download, OfferType.Free);
	}

	/**
	 * The feed has a single image, so the small URL is the same as the large one.
	 */
	private String getSmallImageUrl(JSONObject offer) throws JSONException {
		return getLargeImageUrl(offer);
	}

	private String getLargeImageUrl(JSONObject offer) throws JSONException {
		return offer.getString(__imageUrl);
	}

	private String getOfferUrl(JSONObject offer) throws JSONException {
		return offer.getString(__offerUrl);
	}

	private String getDescription(JSONObject offer) throws JSONException {	
		return offer.getString(__description);
	}

	private String getTitle(JSONObject offer) throws JSONException {		
		return offer.getString(__title);
	}

	/**
	 * A fresh random UUID is generated on each parse, so the same offer gets a different id after
	 * every refresh.
	 */
	private String getId(JSONObject offer) {		
		return UUID.randomUUID().toString();
	}

	/**
	 * A root with no "error" key is rejected, and a non-integer value is caught and treated as
	 * invalid.
	 */
	private boolean isValid(JSONObject root) {
		if(root == null || !root.has(__error) )
			return false;
		boolean output = false; 
		try{
			int error = root.getInt(__error);
			output = error == 0; 
		}catch(Exception ex){
			ex.printStackTrace();
			output = false;
		}
		return output;
	}
	/**
	 * JSON key names used by the parser.
	 */
	private static final String __response = "response";
	private static final String __cancelurl = "cancelurl";
	private static final String __offers = "offers";
	
	private static final String __error = "error";
	
	private static final String __imageUrl = "graphicfile";
	private static final String __offerUrl = "url";
	private static final String __description = "adText";
	private static final String __title = "adTitle";
	private static final String __reward = "payout";
	

}
