/*
 * Shared provider that keeps one country's number plan in memory and swaps it when another country
 * code is asked for. getCountry and getArea load on a cache miss through loadNumberPlan, which
 * first checks the code against the CountryCodeProvider list and then reads the asset
 * np_<code>.bin with Country.desirialize.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import android.content.Context;

import java.io.InputStream;

public class AreaCodeProvider implements IAreaCodeProvider {
	
	private static AreaCodeProvider __instance = new AreaCodeProvider();
		
	private Country _country;
	private int 	_currentCountryCode = -1;
	
	public static AreaCodeProvider instance() { return __instance; }
	
	
	public static String getAssetOfCountry(int countryCode) {
		// Country code 49 gives "np_49.bin".
		return "np_" + Integer.toString(countryCode)+ ".bin";
	}
	
	public synchronized boolean loadNumberPlan(Context context, int countryCode) {
		boolean res = false;
		try {
			Country country = CountryCodeProvider.instance().getCountry(context, countryCode);
			if(country == null) {
				return false;
			}
			String asset = getAssetOfCountry(countryCode);
			InputStream is = context.getAssets().open(asset);
			if(is != null) {
				try {
					// The cache is replaced even by a null result, so the next getCountry call
					// tries to load again.
					_country = Country.desirialize(is);
					_currentCountryCode = countryCode;
					res = _country != null;
				}
				finally {
					is.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	@Override
	public Country getCurrentCountry() {
		return _country;
	}
	
	@Override
	public void stopLoading(Object mutex) {
		Country.stopDeserialization(mutex);
	}
	
	@Override
	public Country getCountry(Context context, int countryCode) {
		boolean res = true;
		// Reloads when nothing is cached or the cached country has another code; a failed load
		// makes this return null.
		if(_country == null || _country.getCode() != countryCode) {
			res = loadNumberPlan(context, countryCode);
			if(!res) return null;
		}
		return _country;
	}
	
	@Override
	public Area getArea(Context context, int countryCode, int areaCode) {
		Country country = getCountry(context, countryCode);
		return country == null ? null : country.getArea(areaCode);
	}
}
