/*
 * Adds spacing and parentheses around the area code of a number whose PhoneNumberLocation is
 * already resolved. format sends numbers starting with '+' or '00' to the country-aware path, and
 * also numbers starting with '011' when the shared E164 converter's default code is '1'. All other
 * numbers take the national path. Both paths first remove parentheses and whitespace, and return
 * the input unchanged when the area code is not found.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class PhoneNumberFormatter {
	
	private static PhoneNumberFormatter __instance = new PhoneNumberFormatter();
	
	
	public static PhoneNumberFormatter instance(){
		return __instance;
	}

		
	public String format(String number, PhoneNumberLocation location)
	{
		if(StringExtra.isNullOrEmpty(number) || location == null || location.area == null)
			return number;
		
		// USA International call code replaced by '+'
		boolean isUsaInernationalCall = (PhoneNumberConverter.instanceE164().getDefaultCountryCode().equals("1") && number.startsWith("011"));
		if(number.startsWith("+") || number.startsWith("00") || isUsaInernationalCall)
			return formatWithCountry(number, location);
		else
			return formatWithoutCountry(number, location);
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// Helpers
	// ////////////////////////////////////////////////////////////////////////
	private static String stripInvalidChars(String s){
		// Example: '+49 (30) 123' becomes '+4930123'.
		return s.replaceAll("\\(|\\)|\\s*", "");
	}
	
	private String formatWithCountry(String number, PhoneNumberLocation location)
	{
		if(StringExtra.isNullOrEmpty(number) || location == null || location.country == null || location.area == null)
			return number;
		
		String formNumber = stripInvalidChars(number);
		String areaString = Integer.toString(location.area.getCode());
		String countryString = Integer.toString(location.country.getCode());
		// check for country code at pos 1
		int foundPos = formNumber.indexOf(countryString);
		if(foundPos >= 0)
		{
			int areaStartPos = foundPos + countryString.length();
			if(areaStartPos >= formNumber.length()) {
				// Nothing to do. Number contains country code but nor areacode 
				return formNumber;
			}
			// found country. check for area code at pos + 1
			foundPos = formNumber.indexOf(areaString, areaStartPos);
			if(foundPos >= 0) // area found
			{	
				int areaEndPos = foundPos + areaString.length();
				// handle USA fully encoded numbers
				if(location.country.getCode() == 1 && formNumber.charAt(areaStartPos) == '1')
				{
					formNumber = formNumber.substring(0, areaStartPos) + " 1 (" + formNumber.substring(areaStartPos + 1, areaEndPos) + ") " + formNumber.substring(areaEndPos);
				}
				else{
					formNumber = formNumber.substring(0, areaStartPos) + " (" + formNumber.substring(areaStartPos, areaEndPos) + ") " + formNumber.substring(areaEndPos);
				}
				return formNumber;
			}
		}
		// When the country or area is not found, the original number is returned, not the stripped
		// one.
		return number;
		
	}
	
	private String formatWithoutCountry(String number, PhoneNumberLocation location){
		if(StringExtra.isNullOrEmpty(number) || location == null || location.area == null)
			return number;		
		String formNumber = stripInvalidChars(number);
		String areaString = Integer.toString(location.area.getCode());
		// check for area code
		int foundPos = formNumber.indexOf(areaString);
		if(foundPos >= 0) // area found
		{	
			// The parentheses start at index 0, so a leading trunk digit stays inside: '030123'
			// with area 30 becomes '(030) 123'. With default code '1', '12015551234' with area 201
			// becomes '1 (201) 5551234'.
			int areaEndPos = foundPos + areaString.length();
			// rudimentary support for USA w/o country code, e.g. 1 (201) 2020202
			if(PhoneNumberConverter.instanceE164().getDefaultCountryCode().equals("1") && formNumber.charAt(0) == '1'){
				formNumber = "1 (" + formNumber.substring(1, areaEndPos) + ") " + formNumber.substring(areaEndPos);
			}
			else{
				formNumber = "(" + formNumber.substring(0, areaEndPos) + ") " + formNumber.substring(areaEndPos);
			}
			return formNumber;
		}
		return number;
		
	}
}
