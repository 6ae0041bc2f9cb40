/*
 * Reads RadiumOne offer XML into RadiumOneOffer objects by filling in the provider-specific hooks
 * of OfferFeedParser. create builds each offer from the field values. getLargeImageUrl and
 * getSmallImageUrl share getImageUrl and differ only in the height string they pass. getOfferType
 * collects the type names of an offer into an EnumSet through createType.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.radiumone;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import java.util.EnumSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadiumOneFeedParser extends OfferFeedParser{
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected IOffer create(String id, String name, String description, String offerUrl, String largeImageUrl, String smallImageUrl, EnumSet<OfferType> type, int price, int reward){
		// Every parsed RadiumOne entry becomes a RadiumOneOffer, so the provider name and the
		// top-offer rule come from that class.
		return new RadiumOneOffer(id, name, description, offerUrl, largeImageUrl, smallImageUrl, type, price, reward); 
	}

	//====================================================================================================
	// Utils
	//----------------------------------------------------------------------------------------------------
	private String getImageUrl(Element offerElement, String heightValue){
		// Without an images element there is no picture to report, so null is returned before any
		// image text is looked up.
		Element imagesElement = XmlExtra.getFirstChildByName(offerElement, "images");
		if(imagesElement == null)
			return null;
		
		// The height string picks which image is wanted: 125 when the large image is requested and
		// 40 for the small one.
		String ret = XmlExtra.getElementTextOfChild(offerElement, "image", "height", heightValue);
		
		if(ret != null){
			// Whitespace is removed before the prefix check, so a value with a leading newline
			// followed by two slashes still gets the scheme added.
			ret = ret.trim();
			
			//
			// Fix URL if necessary
			//
			if(ret.startsWith("//"))
				ret = "http:" + ret;
		}
		
		return ret;
	}

	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected  String getLargeImageUrl(Element offerElement){
		// The large and small images differ only in the height value handed to getImageUrl.
		return getImageUrl(offerElement, "125");
	}
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected  String getSmallImageUrl(Element offerElement){
		return getImageUrl(offerElement, "40");
	}
	//====================================================================================================
	// Implements OfferFeedParser
	//----------------------------------------------------------------------------------------------------
	@Override
	protected EnumSet<OfferType> getOfferType(Element offerElement){
		// A types element with no type elements gives an empty set, while a missing types element
		// gives null, so callers see two different "no type" results.
		EnumSet<OfferType> ret = EnumSet.noneOf(OfferType.class);
		
		final Element typesElement = XmlExtra.getFirstChildByName(offerElement, "types");
		if(typesElement == null)
			return null;
		
		// getElementsByTagName searches all descendants, not just direct children, so nested type
		// elements are counted too.
		NodeList nodeList = typesElement.getElementsByTagName("type");
		for(int i = 0; i < nodeList.getLength(); ++i){
			Node curNode = nodeList.item(i);
			if(curNode instanceof Element){
				String typeString = XmlExtra.getElementText((Element)curNode).trim();
				OfferType curType = createType(typeString);
				// Unknown names map to None and are still added, and an EnumSet keeps each value
				// once, so two Video entries give a single Video.
				ret.add(curType);
			}
		}
		return ret;
	}
	
	//====================================================================================================
	// Elementary
	//----------------------------------------------------------------------------------------------------
	private static OfferType createType(String typeName){
		// Matching is exact and case-sensitive, so names such as free or Surveys fall through to
		// None.
		return
			typeName.equals("Free") ? OfferType.Free :
			typeName.equals("Download") ? OfferType.Download :  
			typeName.equals("Survey") ? OfferType.Survey : 
			typeName.equals("Video") ? OfferType.Video :
			OfferType.None;
	}
}
