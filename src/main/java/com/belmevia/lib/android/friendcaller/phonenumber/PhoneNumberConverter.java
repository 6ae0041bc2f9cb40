/*
 * Reduces raw input to digits plus a leading '+'. For the E164 format it also rewrites national
 * numbers and numbers with a '00' or '011' prefix into '+' form, using a default country code.
 * convert stores its flag in a field that getDefaultPrefix reads, which is why convert is
 * synchronized. The static instanceE164 and the static WeakEventHandler are shared by all
 * instances, and setDefaultCountryCode on any instance notifies that handler with the new code.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class PhoneNumberConverter { 
	private String _defaultCountryCode = null;
	private PhoneNumberFormat _format;
	private static WeakEventHandler<String> _defaultCountryChangedHandler = new WeakEventHandler<String>();
	private static PhoneNumberConverter _instanceE164 = new PhoneNumberConverter(PhoneNumberFormat.E164);
	private boolean _useDefaultContryCode = true;
	
	/**
	 * Length of the '00' prefix that handleFirstCharIsZero strips.
	 */
	private static int __vazLength = 2; // VAZ = Vorwahlzeichen
	private static String __validChars = "+0123456789";
	
	
	public static WeakEventHandler<String> getDefaultCountryChangedHandler()
	{
		return _defaultCountryChangedHandler;
	}
	
	public  PhoneNumberConverter(PhoneNumberFormat format, String defaultCountryCode)
	{
		assert(format != null);
		_format = format;
		_defaultCountryCode = defaultCountryCode;
		
	}
	
	public static PhoneNumberConverter instanceE164(){
		return _instanceE164;
	}
	
	public static String validChars() {
		return __validChars;
	}
	
	public PhoneNumberConverter(PhoneNumberFormat format){
		this(format, null);
	}
	
	public void setDefaultCountryCode(String defaultCountryCode) {
		_defaultCountryCode = defaultCountryCode;
		_defaultCountryChangedHandler.notifyEvent(defaultCountryCode);
	}
	
	public String getDefaultCountryCode() {
		return StringExtra.toNiceString(_defaultCountryCode);
	}

		
	public String convert(String phoneNumber)
	{
		return convert(phoneNumber, true);
	}
	
	/**
	 * Without a default country code, only the stripped number is returned. With one, E164
	 * converts the number and any other format yields null.
	 */
	public synchronized String convert(String phoneNumber, boolean useDefaultCountryCode)
	{
		_useDefaultContryCode = useDefaultCountryCode;
		String phoneNumber1 = stripInvalidChars(phoneNumber);
		if(_defaultCountryCode != null){
			switch (_format) {
			case E164:
				phoneNumber1 = convertToE164(phoneNumber1);
				break;

			default:
				phoneNumber1 = null;
				break;
			}
		}
		return phoneNumber1;
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Class Helper
	// ////////////////////////////////////////////////////////////////////////
	
	public static String stripInvalidChars(String phoneNumber)
	{
		if(phoneNumber != null){
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i < phoneNumber.length(); ++i)
			{
				char curChar = phoneNumber.charAt(i);
				// A '+' survives only at index 0 of the input: '+49 (30) 1' becomes '+49301',
				// while ' +49' loses its '+' and becomes '49'.
				if(isCharValid(curChar) && (curChar != '+' || i == 0))
					builder.append(curChar);
			}
			return builder.toString();
		}
		return null;
	}
	
	private static boolean isCharValid(char c)
	{
		return __validChars.contains("" + c);
	}
	
	private String convertToE164(String phoneNumber)
	{
		// Null stays null; an empty string becomes just the default prefix.
		if(StringExtra.isNullOrEmpty(phoneNumber))
			return phoneNumber == null ? null : "" + getDefaultPrefix() + phoneNumber;
			
		if(phoneNumber.startsWith("+"))
			return phoneNumber;
		else if (phoneNumber.charAt(0) == '0'){
			return handleFirstCharIsZero(phoneNumber);
		}
		else
			return "" + getDefaultPrefix() + phoneNumber;
	}
	
	private String handleFirstCharIsZero(String phoneNumber)
	{
		if(phoneNumber.charAt(0) != '0' || _defaultCountryCode == null){
			assert (false);
			return phoneNumber;
		}
		
		// Numbers shorter than 3 characters, such as '0' or '01', are returned unchanged.
		if(phoneNumber.length() < __vazLength + 1)
			return phoneNumber;
		
		// With default '1', '011' is the international prefix, so '01133123' becomes '+33123'.
		if(_defaultCountryCode.equals("1") && phoneNumber.length() > 2 && phoneNumber.startsWith("011"))
		{	
			return "+" + phoneNumber.substring("011".length());
		}
		else if(phoneNumber.charAt(1) == '0'){
			return "+" + phoneNumber.substring(__vazLength);
		}
		else{
			return  "" + getDefaultPrefix() + phoneNumber.substring(1);
		}
	}
	
	private String getDefaultPrefix() {
		if(_useDefaultContryCode) {
			return "+" + _defaultCountryCode;
		}
		else {
			return "";
		}
	}
}
