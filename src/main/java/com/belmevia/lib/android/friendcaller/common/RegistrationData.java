/*
 * Holds sign-up details behind the IRegistrationData binder stub and renders them as a CMDRegister
 * XML request. The details are a boolean flag, names, country, email, password, device id and an
 * optional fbId. Each optional element is written only when its value is non-empty, in a fixed
 * order. A Token element computed by GlobalSecurityToken from the email always comes last.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class RegistrationData extends IRegistrationData.Stub {

	private boolean _isMs;
	private String _firstName;
	private String _lastName;
	private String _country;
	private String _email;
	private String _password;
	private String _deviceId;
	private String _fbId;
	
	public RegistrationData(boolean isMs,
			String firstName, 
			String lastName,
			String country,
			String email, 
			String password, 
			String deviceId) 
	{
		// Leaves fbId null, so toXml writes no fbId element for registrations made this way.
		this(isMs, firstName, lastName, country, email, password, deviceId, null);
	}
	
	public RegistrationData(boolean isMs,
							String firstName, 
							String lastName,
							String country,
							String email, 
							String password, 
							String deviceId,
							String fbId) 
	{
		super();
		_isMs = isMs;
		_firstName = firstName;
		_lastName = lastName;
		_country = country;
		_email = email;
		_password = password;
		_deviceId = deviceId;
		_fbId = fbId;
	}



	public boolean isMs() {
		return _isMs;
	}

	public void setMs(boolean isMs) {
		this._isMs = isMs;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	public String getCountry() {
		return _country;
	}

	public void setCountry(String country) {
		this._country = country;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	public void setDeviceId(String deviceId) {
		this._deviceId = deviceId;
	}
	
	public void setFbId(String fbId) {
		_fbId = fbId;
	}
	
	public String getFbId() {
		return _fbId;
	}
	
	// Escapes characters with special meaning in XML text; null becomes "null"
	private static String escapeXml(String value) {
		// Example: a password "a<b&c" becomes "a&lt;b&amp;c", so markup characters in user input
		// cannot close an element early.
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
			case '&':	escaped.append("&amp;"); break;
			case '<':	escaped.append("&lt;"); break;
			case '>':	escaped.append("&gt;"); break;
			case '"':	escaped.append("&quot;"); break;
			case '\'':	escaped.append("&apos;"); break;
			default:	escaped.append(c); break;
			}
		}
		return escaped.toString();
	}
	
	public String toXml() {
		// A null or empty value yields an empty string, so the whole element is left out rather
		// than sent empty; e.g. no country means no Country tag.
		String strEmail = StringExtra.isNullOrEmpty(getEmail()) ? "" :  "<EMail>" + escapeXml(getEmail()) + "</EMail>";
		String strCountry = StringExtra.isNullOrEmpty(getCountry()) ? "" : "<Country>" + escapeXml(getCountry()) + "</Country>";
		String strDeviceId = StringExtra.isNullOrEmpty(getDeviceId()) ? "" : "<DeviceId>" + escapeXml(getDeviceId()) + "</DeviceId>";
		String strFirstName = StringExtra.isNullOrEmpty(getFirstName()) ? "" : "<Firstname>" + escapeXml(getFirstName()) + "</Firstname>";
		String strLastName = StringExtra.isNullOrEmpty(getLastName()) ? "" : "<Lastname>" + escapeXml(getLastName()) + "</Lastname>";
		String strPassword = StringExtra.isNullOrEmpty(getPassword()) ? "" : "<Password>" + escapeXml(getPassword()) + "</Password>";
		String strFbId = StringExtra.isNullOrEmpty(_fbId) ? "" : "<fbId>" + escapeXml(_fbId) + "</fbId>";
		// The token is computed from the email field as stored and is placed inside Token as
		// returned.
		String strToken = GlobalSecurityToken.getToken(_email);
		
		
		// Element order is fixed: EMail, Country, DeviceId, Firstname, Lastname, Password, fbId,
		// then Token.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<CMDRegister>" 
				+ strEmail
				+ strCountry 
				+ strDeviceId 
				+ strFirstName
				+ strLastName
				+ strPassword
				+ strFbId
				+ "<Token>" + strToken + "</Token>"
				+ "</CMDRegister>";
	}
}
