/*
 * Writes a collection of offers into one UTF-8 XML string. There is an AdList root, and each offer
 * becomes an Ad element built by the add* helpers in a fixed order: provider, types, title, image
 * data, image URL, reward, description, URL. A helper writes an element only when its text is
 * non-empty, so missing fields leave no tag at all.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.util.Xml;

import com.belmevia.lib.android.friendcaller.util.StringBufferOutputStream;
import com.belmevia.lib.android.friendcaller.util.extra.BitmapExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

import org.xmlpull.v1.XmlSerializer;

public class OfferListConverter {
	private static final String TAG_TYPE = "type";
	private static final String TAG_TITLE = "title";
	private static final String TAG_IMAGE_DATA = "imageData";
	private static final String TAG_IMAGE_URL = "imageUrl";
	private static final String TAG_REWARD_AMOUNT = "rewardAmount";
	private static final String TAG_DESCRIPTION = "decsription";
	private static final String TAG_URL = "url";
	private static final String TAG_PROVIDER = "provider";
	private static final String TAG_AD_LIST = "AdList";
	private static final String TAG_AD = "Ad";
	
	/**
	 * Returns null for a null collection or when serializing throws. An empty collection yields a
	 * root element with no Ad children.
	 */
	public static final String toXml(Collection<IOffer> offerList){
		String xml = null;
		if(offerList != null){
			try{
			StringBufferOutputStream ostream = new StringBufferOutputStream();
	        XmlSerializer serializer = Xml.newSerializer();
	        serializer.setOutput(ostream, "UTF-8");
	        serializer.startDocument("utf-8", null);		
	        serializer.startTag(null, TAG_AD_LIST);
	        
	        for(IOffer cur : offerList){
	        	addOfffer(serializer, cur);
	        }
	        
	        serializer.endTag(null, TAG_AD_LIST);
	        
	        serializer.endDocument();
	        
	        // Flushing pushes buffered serializer output into the stream before its text is read
	        // back.
	        serializer.flush();
	        ostream.close();
	        return ostream.toString();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return xml;
	}

	/**
	 * Null entries are skipped. An exception for one offer is logged, and the loop moves on to the
	 * next offer.
	 */
	private static void addOfffer(XmlSerializer serializer, IOffer offer) {
		 if(offer != null){
			 	try{
						serializer.startTag(null, TAG_AD);
						addProvider(serializer, offer);
						addOfferTypes(serializer, offer);
						addTitle(serializer, offer);
						addImageData(serializer, offer);
						addImageUrl(serializer, offer);
						addRewardAmount(serializer, offer);
						addDescription(serializer, offer);
						addUrl(serializer, offer);
						serializer.endTag(null, TAG_AD);
			 		}
			 		catch (Exception e) {
							e.printStackTrace();
					}
		 }
	}

	private static void addUrl(XmlSerializer serializer, IOffer offer) throws IOException {
		addElementWithText(serializer, TAG_URL, offer.getOffertUrl());
		
	}

	private static void addDescription(XmlSerializer serializer, IOffer offer) throws IOException {
		addElementWithText(serializer, TAG_DESCRIPTION, offer.getDescription());		
	}

	private static void addRewardAmount(XmlSerializer serializer, IOffer offer) throws IOException{
		// The reward is always written, because an int never converts to an empty string. A parsed
		// -1 appears as "-1".
		addElementWithText(serializer, TAG_REWARD_AMOUNT, "" + offer.getReward());		
	}

	private static void addImageUrl(XmlSerializer serializer, IOffer offer) throws IOException {
		addElementWithText(serializer, TAG_IMAGE_URL, offer.getPictureUrl(false));		
	}

	/**
	 * The bitmap is turned into bytes and then into a hex string, so the image travels inside the
	 * XML as text.
	 */
	private static void addImageData(XmlSerializer serializer, IOffer offer) throws IOException {
		if(offer.getImageData(false) != null){
			byte[] imgB = BitmapExtra.toByteArray(offer.getImageData(false));
			if(imgB != null){
				String sImg = StringExtra.toHexString(imgB);
				addElementWithText(serializer, TAG_IMAGE_DATA, sImg);
			}
		}
	}

	private static void addProvider(XmlSerializer serializer, IOffer offer) throws IOException {
		addElementWithText(serializer, TAG_PROVIDER, offer.getOfferProviderName(false));		
	}

	private static void addTitle(XmlSerializer serializer, IOffer offer) throws IOException{
		addElementWithText(serializer, TAG_TITLE, offer.getName());		
	}

	/**
	 * Each type in the set adds one type element. Types whose server-side name is null produce no
	 * element, because addElementWithText drops empty text.
	 */
	private static void addOfferTypes(XmlSerializer serializer, IOffer offer) throws IOException{
		EnumSet<OfferType> types = offer.getType();
		if(types != null){
			for(OfferType curType : offer.getType()){
				String typeString = curType.getServerSideType();
				addElementWithText(serializer, TAG_TYPE, typeString);
			}
		}
	}
	
	/**
	 * Returns true only when both the tag name and the text are non-empty and the element was
	 * written.
	 */
	private static boolean addElementWithText(XmlSerializer serializer, String element, String text) 
			throws IllegalArgumentException, IllegalStateException, IOException {
		boolean res = false;
		if(!StringExtra.isNullOrEmpty(text) && !StringExtra.isNullOrEmpty(element)){
			serializer.startTag(null, element);
			serializer.text(text);
			serializer.endTag(null, element);
			res = true;
		}
		return res;
	}	
	
	

}
