/*
 * Turns an offer-feed XML string into a list of offers, leaving the offer class, image URLs and
 * type mapping to each subclass. parse reads the document, checks its response status, finds the
 * offer list and builds one offer per element through create. Subclasses can override the tag-name
 * hooks and getters to fit their feed's layout.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class OfferFeedParser implements IOfferFeedParser {
	
	
	@Override
	public List<IOffer> parse(String xml){
		List<IOffer> offers = null;
		try {
			Document doc = XmlExtra.parseString(xml);
			if(isValid(doc)){
				offers = new ArrayList<IOffer>();
				Element offerListElement = getOfferListElement(doc.getDocumentElement());
				if(offerListElement != null){
					NodeList offerElements = getOfferElements(offerListElement);
					if(offerElements.getLength() != 0){
						fillOffers(offers, offerElements);
					}
					else{
						offers = null;
					}
				}
				else{
					offers = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			offers = null;
		}
		return offers;
	}


	private void fillOffers(List<IOffer> offers, NodeList offerElements) {
		// Get all offers
		for(int i = 0; i < offerElements.getLength(); i++){
			Node curNode = offerElements.item(i);
			// Skips non-element nodes. The list keeps document order, with one entry for each
			// offer element.
			if(curNode instanceof Element){
				IOffer curOffer = elementToOffer((Element)curNode);
				offers.add(curOffer);
			}
		}	
		
	}


	private IOffer elementToOffer(Element offerElement) {
		String id = getId(offerElement);
		String name = getTitle(offerElement);
		String descr = getDescription(offerElement);
		String offerUrl = getOfferUrl(offerElement);
		String largeImg = getLargeImageUrl(offerElement);
		String smallImg = getSmallImageUrl(offerElement);
		EnumSet<OfferType> types = getOfferType(offerElement);
		int price = getPrice(offerElement);
		int reward = getReward(offerElement);

		return create(id, name, descr, offerUrl, largeImg, smallImg, types, price, reward);
	}
	
	
	
	

	protected abstract IOffer create(String id, String name, String descr,
			String offerUrl, String largeImg, String smallImg,
			EnumSet<OfferType> types, int price, int reward);


	/**
	 * The feed is valid only when the document element has a child "response" whose "result"
	 * attribute equals "ok". A missing attribute fails the check.
	 */
	protected boolean isValid(Document doc) {
		boolean valid = false;
		if(doc != null){
			Element responseElement = XmlExtra.getFirstChildByName(doc.getDocumentElement(), "response");
			if(responseElement != null){
				valid = responseElement.getAttribute("result").equals("ok");
			}
		}
		return valid;
	}
	
	
	protected String getOfferListTagName(){
		return "offers";
	}
	
	
	protected String getOfferTagName(){
		return "offer";
	}
	
	
	protected String getIdTagName(){
		return "id";
	}

	
	protected String getTitleTagName(){
		return "title";
	}
	
	
	protected String getDescriptionTagName(){
		return "requirements";
	}
	
	
	protected String getRewardTagName(){
		return "amount";
	}	
	
	
	protected String getOfferUrlTagName(){
		return "link";
	}
	
	
	protected String getPriceTagName(){
		return "price";
	}	

	
	protected Element getOfferListElement(Element docBase){
		return XmlExtra.getFirstChildByName(docBase, getOfferListTagName());
	}
	
	
	/**
	 * getElementsByTagName matches every descendant with the offer tag at any depth, not just
	 * direct children.
	 */
	protected NodeList getOfferElements(Element offerListElement){
		return offerListElement.getElementsByTagName(getOfferTagName());
	}
	
	
	protected String getId(Element offerElement){
		return XmlExtra.getElementTextOfChild(offerElement, getIdTagName()); 
	}
	
	
	protected String getTitle(Element offerElement){
		return XmlExtra.getElementTextOfChild(offerElement, getTitleTagName());
	}	
	
	
	protected String getDescription(Element offerElement){
		return XmlExtra.getElementTextOfChild(offerElement, getDescriptionTagName());
	}
	
	
	protected abstract String getLargeImageUrl(Element offerElement);

	
	protected abstract String getSmallImageUrl(Element offerElement);	
	
	
	/**
	 * Returns -1 when the tag is missing, empty or not an integer. For example, "abc" is logged
	 * and gives -1.
	 */
	protected int getReward(Element offerElement){
		int reward = -1;
		String sRew = XmlExtra.getElementTextOfChild(offerElement, getRewardTagName());
		if(!StringExtra.isNullOrEmpty(sRew)){
			try{
				reward = Integer.parseInt(sRew);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reward;
	}
	
	
	protected int getPrice(Element offerElement){
		int price = -1;
		String sPrice = XmlExtra.getElementTextOfChild(offerElement, getPriceTagName());
		if(!StringExtra.isNullOrEmpty(sPrice)){
			try{
				price = Integer.parseInt(sPrice);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return price;
	}	
	
	
	protected String getOfferUrl(Element offerElement){
		String url = XmlExtra.getElementTextOfChild(offerElement, getOfferUrlTagName()).trim();
		if(!StringExtra.isNullOrEmpty(url) && url.startsWith("//")){
			url = "http:" + url;
		}
		return url;
	}
	
	
	protected abstract EnumSet<OfferType> getOfferType(Element offerEleent);

}
