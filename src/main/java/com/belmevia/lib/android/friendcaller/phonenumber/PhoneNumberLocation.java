/*
 * Holds the country and area resolved for a number. Either field may be null, and
 * PhoneNumberFormatter reads both public fields.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Area;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class PhoneNumberLocation
{
	public Country country;
	public Area area;
	
	public PhoneNumberLocation(){}
	
	public PhoneNumberLocation(Country country, Area area){
		this.country = country;
		this.area = area;
	}
	
	@Override
	public String toString()
	{
		String countryString = "";
		if(country != null)
			countryString = StringExtra.toNiceString(country.getName());
		
		String areaString = "";
		if(area != null)
			areaString = StringExtra.toNiceString(area.getName());
		
		StringBuilder builder = new StringBuilder();
		builder.append(countryString);
		// The ' / ' separator is added only when both names are non-empty; otherwise just the
		// non-empty part, if any, is printed.
		if(countryString.length() > 0 && areaString.length() > 0)
			builder.append( " / ");
		builder.append(areaString);
		
		return builder.toString();
		
	}
}
