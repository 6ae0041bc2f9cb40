/*
 * Maps a few country names to the combined slash form, returning any other name unchanged.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import java.util.HashMap;
import java.util.Map;

public class SpecialCountryNameMapping {
	private static String __northAmerica = "North America";
	private static String __usaCanada = "USA/Canada";
	private static String __russia 		= "Russia";
	private static String __russiaKazakhstan	= "Russia/Kazakhstan";
	
	private static Map<String, String> __map = new HashMap<String, String>();
	
	static {
		__map.put(__northAmerica, __usaCanada);
		__map.put(__russia, __russiaKazakhstan);
	}
	
	/**
	 * "Russia" gives "Russia/Kazakhstan"; an unmapped name, or null, comes back as it is.
	 */
	public static String map(String name) {
		String mappedName = __map.get(name);
		return mappedName != null ? mappedName : name;
	}
}
