/*
 * Builds a Profile from a profile XML element. Each field is read as the text of a named child
 * element, and phone numbers come from Phone children selected by their numberType attribute.
 * Street, zip code, city and country form an Address, which goes into Particulars together with
 * names, email and phones. The Particulars and the userid then form the Profile. Number and image
 * fields are set afterwards through setters, and a call forward is attached only when its text is
 * non-empty.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.lib.android.friendcaller.common.CallForward;
import com.belmevia.lib.android.friendcaller.common.Particulars;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import org.w3c.dom.Element;

public class ProfileConverter {

	//========================================================
	//
	// Constants
	//
	//========================================================
	
	private static final String __phoneTypeHome = "NT_HOME";
	private static final String __phoneTypeWork = "NT_WORK";
	private static final String __phoneTypeMobile = "NT_MOBILE";
	private static final String __phoneTypeOther = "NT_OTHER";

	private final static String __attrNumberType = "numberType";

    
	private static final String __tagUserid = "Userid";
	private static final String __tagFirstName = "Firstname";
	private static final String __tagName = "Name";
	private static final String __tagEmail = "EMail";
	private static final String __tagCity = "City";
	private static final String __tagZipCode = "ZipCode";
	private static final String __tagStreet = "Street";
	private static final String __tagCountry = "Country";
	private static final String __tagCallForward = "CallForward";
	private static final String __tagDidNumber = "DidNumber";
	private static final String __tagOwnNumber = "OwnNumber";
	private static final String __tagOwnNumberVerified = "OwnNumberVerified";
	private static final String __tagPhone = "Phone";
	private static final String __tagImageSmall = "ImageSmall";
	private static final String __tagImageLarge = "ImageLarge";

    
	//========================================================
	//
	// Methods
	//
	//========================================================
	
	public static Profile convertToProfile(Element profileXML) {
		

		String name			= XmlExtra.getElementTextOfChild(profileXML, __tagName);
		String firstname 	= XmlExtra.getElementTextOfChild(profileXML, __tagFirstName);
		String email 		= XmlExtra.getElementTextOfChild(profileXML, __tagEmail);
		String userid		= XmlExtra.getElementTextOfChild(profileXML, __tagUserid);
		String city 		= XmlExtra.getElementTextOfChild(profileXML, __tagCity);
		String zipCode 		= XmlExtra.getElementTextOfChild(profileXML, __tagZipCode);
		String streetName 	= XmlExtra.getElementTextOfChild(profileXML, __tagStreet);
		String country		= XmlExtra.getElementTextOfChild(profileXML, __tagCountry);
		String callForward	= XmlExtra.getElementTextOfChild(profileXML, __tagCallForward);
		String didNumber	= XmlExtra.getElementTextOfChild(profileXML, __tagDidNumber);
		String ownNumber	= XmlExtra.getElementTextOfChild(profileXML, __tagOwnNumber);
		String strOwnNumberVerified	= XmlExtra.getElementTextOfChild(profileXML, __tagOwnNumberVerified);
		String smalImage	= XmlExtra.getElementTextOfChild(profileXML, __tagImageSmall);
		String largeImage	= XmlExtra.getElementTextOfChild(profileXML, __tagImageLarge);

		// A missing value (null) is parsed as 'false'.
		boolean ownNumberVerified = Boolean.parseBoolean(strOwnNumberVerified);

		// Only the four number types NT_HOME, NT_WORK, NT_MOBILE and NT_OTHER are queried; a Phone
		// child with any other numberType value is not read.
		String phoneHome	= XmlExtra.getElementTextOfChild(profileXML, __tagPhone, __attrNumberType, __phoneTypeHome);
		String phoneWork	= XmlExtra.getElementTextOfChild(profileXML, __tagPhone, __attrNumberType, __phoneTypeWork);
		String phoneMobile	= XmlExtra.getElementTextOfChild(profileXML, __tagPhone, __attrNumberType, __phoneTypeMobile);
		String phoneOther	= XmlExtra.getElementTextOfChild(profileXML, __tagPhone, __attrNumberType, __phoneTypeOther);
		
		// Arguments follow the Address constructor order (street, zip, city, country), not the
		// order in which the tags were read.
		Address address = new Address(streetName, zipCode, city, country);
		Particulars particulars = new Particulars(firstname, name, address, email, phoneHome, phoneWork, phoneMobile, phoneOther);
		Profile ret = new Profile(userid, particulars);
		ret.setDidNumber(didNumber);
		ret.setOwnNumber(ownNumber);
		ret.setOwnNumberVerified(ownNumberVerified);
		ret.setSmalImage(smalImage);
		ret.setLargeImage(largeImage);
		
	    // A present forward target always produces an enabled CallForward; without one,
	    // setCallForward is not called and the Profile keeps whatever call forward it had after
	    // construction.
	    if(!StringExtra.isNullOrEmpty(callForward)){
			CallForward callForwardObj = new CallForward(true, callForward);
			ret.setCallForward(callForwardObj);
	    }
		return ret; 
	}

}
