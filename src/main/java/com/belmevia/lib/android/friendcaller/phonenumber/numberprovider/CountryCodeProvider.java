/*
 * Builds the list of countries with dial codes from the countrycodes XML resource and serves it by
 * code, by ISO text or as a name-sorted set. init parses once until clear, reading each country
 * tag into a map keyed by code; a combined name such as "A/B" also yields a reversed pseudo
 * duplicate "B/A" with the same code. Lookups call init lazily, and the split option of
 * getSortedCountries shortens names in place on the shared objects.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.belmevia.codecs.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;

public class CountryCodeProvider {

	private static final String __tagCountries 	= "countries";
	private static final String __tagCountry 	= "country";
	private static final String __attrName 		= "name";
	private static final String __attrCode 		= "code";
	private static final String __attrIso 		= "iso";
	
	private static CountryCodeProvider __instance 	= new CountryCodeProvider();
	private Map<Integer, Country> 	_data 			= Collections.synchronizedMap(new TreeMap<Integer, Country>());
	//Strange split countries (e.g USA/Canada) are duplicated with faked name (Canada/USA) ...
	private Set<Country>			_pseudoDuplicates = new HashSet<Country>();
	/**
	 * Set only after the whole resource is parsed, so a failed init is retried on the next lookup.
	 */
	private boolean 				_isInitialized	= false;
	private boolean					_splitCombinedNames = false;
	
	public static CountryCodeProvider instance() {
		return __instance;
	}
	
	private CountryCodeProvider() { }
	
	public synchronized boolean init(Context context) {
		if(isInitialized()) {
			return true;
		}
		
		XmlResourceParser xpp = null;
		try {
			// Starts from empty so a retry after a failed or cleared init keeps no old entries.
			_data.clear();
			_pseudoDuplicates.clear();
			
			xpp = 
					context.getResources().getXml(R.xml.countrycodes);
			
			for(int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if(eventType == XmlPullParser.START_TAG) {
					if(xpp.getName().equals(__tagCountry)) {
						// Errors are caught per tag, so one bad country is skipped and parsing
						// goes on.
						try {
							String name = xpp.getAttributeValue(null, __attrName);
							String iso 	= xpp.getAttributeValue(null, __attrIso);
							String codeString = xpp.getAttributeValue(null, __attrCode);
							// A missing or non-numeric code throws here and skips the tag.
							Integer code = Integer.parseInt(codeString);
							if(name != null && code != null) {
								// A later tag with the same code replaces this entry.
								_data.put(code, new Country(name, code, iso));
								int seperatorPos = name.indexOf("/");
								// The slash must be neither first nor last; "USA/Canada" adds
								// "Canada/USA" with the ISO parts swapped the same way. The ISO
								// text must also contain a slash, or the main entry stays and the
								// exception skips the duplicate.
								if(seperatorPos > 0 && seperatorPos < (name.length() - 1)) {
									String[] names = name.split("/");
									String[] isos = iso.split("/");
									
									String reverseName = new StringBuilder()
										.append(names[1])
										.append("/")
										.append(names[0])
										.toString();
									String reverseIso = new StringBuilder()
										.append(isos[1])
										.append("/")
										.append(isos[0])
										.toString();
									_pseudoDuplicates.add(new Country(reverseName, code, reverseIso));
							 	}
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			_isInitialized = true;
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(xpp != null) {
				xpp.close();
			}
		}
		
		return false;
	}
	
	
	
	public synchronized SortedSet<Country> getSortedCountries(Context context) {
		return getSortedCountries(context, false);
	}
	
	public synchronized SortedSet<Country> getSortedCountries(Context context, boolean splitCombinedCountries) {
		if(!isInitialized()) {
			init(context);
		}
		
		// Ordered by Country.compareTo, that is by name, and entries with equal names collapse
		// into one.
		SortedSet<Country> ret = new TreeSet<Country>(_data.values());
		for(Country cur : _pseudoDuplicates ){
			ret.add(cur);
		}
 		if(splitCombinedCountries) {
 			// Renames the Country objects shared with _data and _pseudoDuplicates, so "USA/Canada"
 			// becomes "USA" and its pseudo duplicate becomes "Canada" for every later caller;
 			// names already split have no slash and stay as they are.
 			for(Country cur : ret) {
 				String name = cur.getName();
 				String iso	= cur.getIso2();
 				
 				int seperatorPos = name.indexOf("/");
				if(seperatorPos > 0 && seperatorPos < (name.length() - 1)) {
					String[] names = name.split("/");
					String[] isos = iso.split("/");
					cur.setName(names[0]);
					cur.setIso2(isos[0]);
			 	}
 			}
 		}
	
		
		return ret;	
	}
	
	public Country getCountryByIso2(Context context, String iso2) {
		if(iso2 == null) {
			return null;
		}
		
		try {
			// With the split set, each part of a combined entry is found by its own ISO text
			// through the pseudo duplicate; matching is exact and case-sensitive.
			SortedSet<Country> countries = getSortedCountries(context, true);
			for(Country cur : countries) {
				if(cur.getIso2().equals(iso2)) {
					return cur;
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public boolean isInitialized() {
		return _isInitialized;
	}
	
	/**
	 * Keeps the pseudo duplicates, but init clears both collections before the next parse.
	 */
	public void clear() {
		_data.clear();
		_isInitialized = false;
	}
	
	public Country getCountry(Context context, int countryCode) {
		if(!isInitialized()) {
			init(context);
		}
		// Only primary entries are here, so pseudo duplicates are never returned by code.
		return _data.get(countryCode);
	}
	
}
