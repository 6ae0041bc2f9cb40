/*
 * Builds a Credits value from XML. The string overload parses a document and takes the first
 * Credit child of the root, and the element overload reads its Credits, Currency and VAT
 * attributes.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreditsConverter {
	public static final String __tagCredit = "Credit";
	
	public static final String __attrCreditType = "Contact";
	public static final String __attrCredits = "Credits";
	public static final String __attrCurrency = "Currency";
	public static final String __attrVAT = "VAT";
	

	public CreditsConverter() {
		super();
	}
	
	public static Credits convertToCredits(Element element){
		Credits credits = null;
		
		// Null or differently named elements yield null, and the assert only fires when assertions
		// are enabled.
		if(element != null && element.getNodeName().equals(__tagCredit)){
			String amountString = element.getAttribute(__attrCredits);
			String currencyString = element.getAttribute(__attrCurrency);

			String vatString = element.getAttribute(__attrVAT);
			
			// A non-numeric Credits attribute makes parseInt throw, and neither overload catches
			// it. VAT is true only for the text true, in any case.
			int amount = Integer.parseInt(amountString);
			Currency currency = Currency.create(currencyString);
			boolean vat = Boolean.parseBoolean(vatString);
			MoneyAmount money = new MoneyAmount(amount, currency);
			
			credits = new Credits(money, currency, vat);
		}
		else {
			assert false;
		}
		return credits;
	}

	public static Credits convertToCredits(String xml){
		Credits credits = null;
		if(xml != null){
			Document document;
			try {
				document = XmlExtra.parseString(xml);
			} catch (Exception e) {
				// Parse failures return null rather than propagating.
				return credits;				
			}
			Element creditsElement = XmlExtra.getFirstChildByName(document.getDocumentElement(), __tagCredit);
			credits = convertToCredits(creditsElement);
		}
		
		return credits;
	}

}
