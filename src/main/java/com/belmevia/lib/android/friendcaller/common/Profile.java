/*
 * Holds a user's account data behind the IProfile binder stub: flags, credit, session, currency,
 * numbers and images, plus a Particulars object. The name, address, email and phone accessors read
 * and write through that Particulars object. setParticulars and setAddress store copies, so later
 * changes to the caller's objects do not reach the profile, but getParticulars and getAddress
 * return the objects the profile holds. toXml writes the profile as a C2CallUser XML document with
 * escaped text.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class Profile extends IProfile.Stub
{
	private String _id;
	private Particulars _particulars;
	private CallForward _callForward;
	private CallMeLink _callmeLink;
	private boolean _isVat;
	private int _credit;
	private String _currency;
	private String _ipCountry;
	private String _sessionId;
	private boolean _confirmed;
	private String _password;
	private String _didNumber;
	private String _ownNumber;
	private boolean _isOwnNumberVerified;
	private String _smallImage;
	private String _largeImage;
	
	public Profile(String id) {
		// The fresh Particulars and CallForward go through the main constructor, so setParticulars
		// copies them like any other input.
		this(id, new Particulars(), new CallForward());
	}
	
	public Profile() {
		// Builds the defaults directly and leaves the id null; unlike the other constructors, it
		// skips the asserts and the copy.
		_particulars = new Particulars();
		_callForward = new CallForward();
	}
	
	public Profile(Particulars particulars, CallForward callForward) {
		this(null, particulars, callForward);
	}
	
	public Profile(String id, Particulars particulars){
		this(id, particulars, new CallForward());
	}
	
	public Profile(String id, Particulars particulars, CallForward callForward) {
		// Checked only when assertions are enabled; a null particulars would otherwise fail inside
		// setParticulars's copy.
		assert(particulars != null);
		assert(callForward != null);
		setId(id);
		setParticulars(particulars);
		setCallForward(callForward);
	}
		
	public void setVat(boolean value) {
		_isVat = value;
	}
	
	public boolean isVat() {
		return _isVat;
	}	
	
	public void setCredit(int centValue) {
		_credit = centValue;
	}
	
	public int getCredit() {
		return _credit;
	}
	
	public void setIpCountry(String value) {
		_ipCountry = value;
	}
	
	public String getIpCountry() {
		return _ipCountry;
	}
	
	public void setSessionId(String value) {
		_sessionId = value;
	}
	
	public String getSessionId() {
		return _sessionId;
	}
	
	public void setConfirmed(boolean value) {
		_confirmed = value;
	}
	
	public boolean isConfirmed() {
		return _confirmed;
	}
	
	public void setId(String value) {
		_id = value;
	}
	
	public String getId() {
		return _id;
	}
	
	public void setCallForward(CallForward value) {
		_callForward = value;
	}
	
	public CallForward getCallForward() {
		return _callForward;
	}
	
	public void setParticulars(Particulars value) {
		// Copies through Particulars's copy constructor, which also copies the Address, so the
		// caller's object stays independent of this profile.
		_particulars = new Particulars(value);
	}
	
	public Particulars getParticulars() {
		return _particulars;
	}
	
	
	public void setFirstName(String value) {
		_particulars.setFirstName(value);
	}
	
	public String getFirstName() {
		return _particulars.getFirstName();
	}
	
	public void setLastName(String value) {
		_particulars.setLastName(value);
	}
	
	public String getLastName() {
		return _particulars.getLastName();
	}
	
	public void setAddress(Address value) {
		// Stores a copy, so later changes to the passed address do not alter the profile.
		_particulars.setAddress(new Address(value));
	}
	
	public Address getAddress() {
		return _particulars.getAddress();
	}
	
	public void setEmail(String value) {
		_particulars.setEmail(value);
	}
	
	public String getEmail() {
		return _particulars.getEmail();
	}
	
	public void setPhoneHome(String value) {
		_particulars.setPhoneHome(value);
	}
	
	public String getPhoneHome() {
		return _particulars.getPhoneHome();
	}
	
	public void setPhoneWork(String value) {
		_particulars.setPhoneWork(value);
	}
	
	public String getPhoneWork() {
		return _particulars.getPhoneWork();
	}
	
	public void setPhoneMobile(String value) {
		_particulars.setPhoneMobile(value);
	}
		
	public String getPoneMobile() {
		return _particulars.getPhoneMobile();
	}
	
	public void setPhoneOther(String value) {
		_particulars.setPhoneOther(value);
	}
	
	public String getPhoneOther() {
		return _particulars.getPhoneOther();
	}
	
	public void setCurrency(String value) {
		_currency = value;
	}
	
	public String getCurrency() {
		return _currency;
	}
	
	public void setPassword(String value) {
		_password = value;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setCallMeLink(CallMeLink value) {
		_callmeLink = value;
	}
	
	public CallMeLink getCallMeLink() {
		return _callmeLink;
	}
	
	public boolean isCallMeLinkActive() {
		// False when no link is set, so callers need not check getCallMeLink for null first.
		return _callmeLink != null && _callmeLink.isActive();
	}

	public boolean isOwnNumberVerified() {
		return _isOwnNumberVerified;
	}
	
	public void setOwnNumberVerified(boolean value) {
		_isOwnNumberVerified = value;
	}
	
	public String getDidNumber() {
		return _didNumber;
	}
	
	public void setDidNumber(String value) {
		_didNumber = value;
	}
	
	public String getOwnNumber() {
		return _ownNumber;
	}
	
	public void setOwnNumber(String value) {
		_ownNumber = value;
	}

	
	public String getSmallImage() {
		return _smallImage;
	}
	
	public void setSmalImage(String value) {
		_smallImage = value;
	}
	
	public void setLargeImage(String value) {
		_largeImage = value;
	}
	
	public String getLargeImage() {
		return _largeImage;
	}
	
	// Escapes characters with special meaning in XML text; null becomes "null"
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
			case '&':	escaped.append("&amp;"); break;
			case '<':	escaped.append("&lt;"); break;
			case '>':	escaped.append("&gt;"); break;
			// Quotes and apostrophes are escaped as well, so the output also fits inside attribute
			// values.
			case '"':	escaped.append("&quot;"); break;
			case '\'':	escaped.append("&apos;"); break;
			default:	escaped.append(c); break;
			}
		}
		return escaped.toString();
	}
	
	public String toXml() {
		StringBuilder xml = new StringBuilder();
		
		// Name, address fields, id and the verified flag are always written; a null among them
		// appears as the text "null". Example: last name "O'Neil" becomes
		// <Name>O&apos;Neil</Name>.
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
		.append("<C2CallUser>")
		.append("<Name>").append(escapeXml(getLastName())).append("</Name>")
		.append("<Firstname>").append(escapeXml(getFirstName())).append("</Firstname>")
		.append("<Street>").append(escapeXml(getAddress().street)).append("</Street>")
		.append("<City>").append(escapeXml(getAddress().city)).append("</City>")
		.append("<ZipCode>").append(escapeXml(getAddress().zip)).append("</ZipCode>")
		.append("<Country>").append(escapeXml(getAddress().country)).append("</Country>")
		.append("<Userid>").append(escapeXml(getId())).append("</Userid>")
		.append("<OwnNumberVerified>").append(isOwnNumberVerified()).append("</OwnNumberVerified>");
		
		// Optional elements are added only when non-empty, so a profile without an own number
		// sends no OwnNumber tag at all.
		if(StringExtra.isNullOrEmpty(getOwnNumber()) == false) {
			xml.append("<OwnNumber>").append(escapeXml(getOwnNumber())).append("</OwnNumber>");
		}
		
		// Phones are written in the fixed order work, mobile, home, other, each marked by its
		// numberType attribute.
		if(StringExtra.isNullOrEmpty(getParticulars().getPhoneWork()) == false){
			xml.append("<Phone numberType=\"NT_WORK\">").append(escapeXml(getParticulars().getPhoneWork())).append("</Phone>");
		}
		if(StringExtra.isNullOrEmpty(getParticulars().getPhoneMobile()) == false){
			xml.append("<Phone numberType=\"NT_MOBILE\">").append(escapeXml(getParticulars().getPhoneMobile())).append("</Phone>");
		}
		if(StringExtra.isNullOrEmpty(getParticulars().getPhoneHome()) == false){
			xml.append("<Phone numberType=\"NT_HOME\">").append(escapeXml(getParticulars().getPhoneHome())).append("</Phone>");
		}
		if(StringExtra.isNullOrEmpty(getParticulars().getPhoneOther()) == false){
			xml.append("<Phone numberType=\"NT_OTHER\">").append(escapeXml(getParticulars().getPhoneOther())).append("</Phone>");
		}

		// The large image comes before the small one in the output.
		if(StringExtra.isNullOrEmpty(getLargeImage()) == false){
			xml.append("<ImageLarge>").append(escapeXml(getLargeImage())).append("</ImageLarge>");
		}
		if(StringExtra.isNullOrEmpty(getSmallImage()) == false){
			xml.append("<ImageSmall>").append(escapeXml(getSmallImage())).append("</ImageSmall>");
		}
		xml.append("</C2CallUser>");
		
		return xml.toString();
	}
}
