/*
 * Turns a SponsorPay XML response into SponsorPayOffer objects by supplying OfferFeedParser with
 * this feed's element names, a response check, image lookup and type mapping. isValid accepts a
 * document only when its response code reads OK. The tag-name getters name the elements for the
 * list, for each offer and for its fields. getLargeImageUrl and getSmallImageUrl share
 * getImageUrl, choosing the hires or the lowres element. getOfferType builds an EnumSet of offer
 * types through createType.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import java.util.EnumSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SponsorPayFeedParser extends OfferFeedParser{
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected IOffer create(String id, String name, String description, String offerUrl, String largeImageUrl, String smallImageUrl, EnumSet<OfferType> type, int price, int reward){
		// Each entry becomes a SponsorPayOffer, whose isFree and isTopOffer results depend on the
		// types collected by getOfferType.
		return new SponsorPayOffer(id, name, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward);
	}

	//====================================================================================================
	// Implements OfferFeedParser (SponsorPay specific)
	//----------------------------------------------------------------------------------------------------
	@Override
	protected boolean isValid(Document doc) {
		//
		// Validate response code. Valid response should have <code> tag with value "OK".
		//
		boolean valid = false;
		// Every step checks for null, so a null document, a missing response element or a missing
		// code element leaves valid false instead of throwing.
		if((doc != null) && (doc.getDocumentElement() != null)){
			final Element responseElem = XmlExtra.getFirstChildByName(doc.getDocumentElement(), "response");
			if(responseElem != null){
				String responseCode = XmlExtra.getElementTextOfChild(responseElem, "code");
				if(responseCode != null){
					// The comparison is exact and the text is not trimmed: OK passes, while ok, or
					// OK with surrounding spaces, is rejected.
					valid = responseCode.equals("OK");
				}
			}
		}
		
		return valid;
	}

	//====================================================================================================
	// Implements OfferFeedParser 
	//----------------------------------------------------------------------------------------------------
	@Override
	protected String getOfferListTagName(){
		// The getters below carry this feed's element names. The description comes from
		// required_actions and the reward from payout, so a renamed field in the feed is handled
		// by changing the matching getter.
		return "offers";
	}
	@Override
	protected String getOfferTagName(){
		return "offer";
	}
	@Override
	protected String getIdTagName(){
		return "id";
	}
	@Override
	protected String getTitleTagName(){
		return "title";
	}
	@Override
	protected String getDescriptionTagName(){
		return "required_actions"; 
	}
	@Override
	protected String getRewardTagName(){
		return "payout";
	}
	@Override
	protected String getOfferUrlTagName(){
		return "link";
	}
	@Override
	protected String getPriceTagName(){
		return "price";
	}
	
	//====================================================================================================
	// Utils
	//----------------------------------------------------------------------------------------------------
	private String getImageUrl(Element offerElement, String resolutionString){
		// The thumbnail element is only checked for presence, and a missing one gives null for
		// both image sizes.
		Element imagesElement = XmlExtra.getFirstChildByName(offerElement, "thumbnail");
		if(imagesElement == null)
			return null;
		
		// resolutionString is the child element name: hires for the large image and lowres for the
		// small one.
		String ret = XmlExtra.getElementTextOfChild(offerElement, resolutionString);
		
		if(ret != null){
			// Only trimming is applied here. Unlike the RadiumOne parser, no scheme is added to
			// values that start with two slashes.
			ret = ret.trim();
		}
		
		return ret;
	}
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected  String getLargeImageUrl(Element offerElement){
		return getImageUrl(offerElement, "hires");
	}
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected  String getSmallImageUrl(Element offerElement){
		return getImageUrl(offerElement, "lowres");
	}
	//====================================================================================================
	// Implements OfferFeedParser (SponsorPay specific)
	//----------------------------------------------------------------------------------------------------
	@Override
	protected EnumSet<OfferType> getOfferType(Element offerElement){
		// A missing offer_types element yields null, whereas one with no offer_type children
		// yields an empty set.
		EnumSet<OfferType> ret = EnumSet.noneOf(OfferType.class);
		
		final Element typesElement = XmlExtra.getFirstChildByName(offerElement, "offer_types");
		if(typesElement == null)
			return null;
		
		// Elements named offer_type at any depth below offer_types are included, not only direct
		// children.
		NodeList nodeList = typesElement.getElementsByTagName("offer_type");
		for(int i = 0; i < nodeList.getLength(); ++i){
			Node curNode = nodeList.item(i);
			if(curNode instanceof Element){
				String typeString = XmlExtra.getElementText((Element)curNode).trim();
				OfferType curType = createType(typeString);
				// Unrecognised names add None, and repeated names collapse because an EnumSet
				// holds each value once.
				ret.add(curType);
			}
		}
		return ret;
	}
	
	//====================================================================================================
	// Elementary
	//----------------------------------------------------------------------------------------------------
	private static OfferType createType(String typeName){
		// The plural Surveys maps to Survey. Registration and Sale are recognised only by this
		// feed's mapping. Matching is case-sensitive.
		return
			typeName.equals("Free") ? OfferType.Free :
			typeName.equals("Video") ? OfferType.Video :  
			typeName.equals("Surveys") ? OfferType.Survey : 
			typeName.equals("Download") ? OfferType.Download : 
			typeName.equals("Registration") ? OfferType.Registration : 
			typeName.equals("Sale") ? OfferType.Sale : 
			OfferType.None;
	}
}
