package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PriceInfoConverter {

	//========================================================
	//
	// Constants
	//
	//========================================================
	
	public static final String __tagBilling = "Billing";
	public static final String __attrCharges = "Charges";

	
	//========================================================
	//
	// Methods
	//
	//========================================================	
	
	/**
	 * Converts an Element with the tag "Billing" into a MoneyAmount object
	 * @param billingTag	The "Billing" XmlElement object.
	 * @param curr	Currency of the MoneyAmount object. If omitted, Currency.Dollar will be used.
	 * @return	A MoneyAmount object or null
	 */
	public static MoneyAmount convertToMoneyAmount(Element billingTag, Currency curr){
		MoneyAmount ret = null;
		// Only an element named "Billing" is converted; anything else, including null, yields
		// null.
		if(billingTag != null && billingTag.getNodeName().equals(__tagBilling)){
			// Fall back to Dollar if no currency is given
			if(curr == null){
				curr = Currency.Dollar;
			}
			// An absent or non-numeric Charges attribute makes parseFloat throw
			// NumberFormatException, and nothing here catches it.
			String sCharges = billingTag.getAttribute(__attrCharges);
			float charges = Float.parseFloat(sCharges);
			ret = new MoneyAmount(charges, 4, 0.0001, curr);
		}
		else{
			assert(false);
		}
		return ret;
	}
	
	/**
	 * Converts an XML document (without namespace) into a MoneyAmount object.<br>
	 * @param xmlData	The xml data as a string including the Billing Tag. 
	 * @param currencyString
	 * @return
	 */
	public static MoneyAmount convertToMoneyAmount(String xmlData, String currencyString){
		// If Currency.create yields null, the Element overload falls back to Dollar.
		Currency curr = Currency.create(currencyString);
		return PriceInfoConverter.convertToMoneyAmount(xmlData, curr);
	}
	
	/**
	 * Converts an XML document (without namespace) into a MoneyAmount object.
	 * @param xmlData	The xml data as a string including the Billing Tag.
	 * @param curr
	 * @return
	 */
	public static MoneyAmount convertToMoneyAmount(String xmlData, Currency curr){
		 // Returns null for null input or unparsable xml.
		 MoneyAmount ret = null;
		 Document doc = null;
		 
		 // Ensure non-null
		 if(xmlData == null)
			 return ret;
		 
		 try{
			 doc = XmlExtra.parseString(xmlData);
		 }
		 catch (Exception ex) {
			 return ret;
		}
		 
		 Element root = doc.getDocumentElement();		 
		 // Only the first Billing child of the root is used; if none is found, the Element
		 // overload returns null.
		 Element billingTag = XmlExtra.getFirstChildByName(root, __tagBilling);
		 ret = convertToMoneyAmount(billingTag, curr);
		 
		 return ret;
	}

}
