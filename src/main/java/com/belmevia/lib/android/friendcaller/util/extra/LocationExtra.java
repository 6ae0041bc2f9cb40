/*
 * Location helpers: reverse geocoding to addresses, null-safe comparison of coordinates, joining
 * address lines into text, and turning a location key string into a maps query URL. In
 * getLocationUrl the address part may be plain text after "addr=" or a place reference after
 * "ref=". A reference is resolved through GooglePlaces.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.androidlog.Ln;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

public class LocationExtra {
	
	
	/**
	 * Asks Geocoder for at most one address. Any exception, including from the log call's get(0)
	 * on an empty list, is caught, so failures and empty results both return null.
	 */
	public static List<Address> getAddresses(Context context, Location location){
		List<Address> addresses = null;
		
		Geocoder geocoder = new Geocoder(context);
		try {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if(addresses == null)	{
				Ln.d("fc_places","*** onLocationChanged() - addresses is null!");
				addresses = null;
				
			}
			else{
				Ln.d("fc_places", "Location(2): %f,%f - %s ",latitude, longitude, addresses.get(0));	
			}
		} 
		catch(Exception e){
			e.printStackTrace();
			addresses = null;
		}
		return addresses;
	}


	/**
	 * Two nulls are equal; otherwise latitude and longitude must match exactly, and all other
	 * fields are ignored.
	 */
	public static boolean equals(Location l1, Location l2) {
		if(l1 == null && l2 != null || l1 != null && l2 == null){
			return false;
		}
		else if(l1 == null && l2 == null){
			return true;
		}
		else if(l1.getLatitude() != l2.getLatitude() || l1.getLongitude() != l2.getLongitude()){
			return false;
		}
		return true;
	}
	
	
	
	public static String toString(Address address){
		return toString(address, "\n");
	}
	
	public static String toString(Address address, String lineDelim){
		if(address != null){
			StringBuilder sb = new StringBuilder();
			// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and an
			// empty string is returned.
			for(int i = 0; i <= address.getMaxAddressLineIndex(); i++){
				String line = address.getAddressLine(i);
				sb.append(line);
				if(i < address.getMaxAddressLineIndex())
					sb.append(lineDelim);
			}
			return sb.toString().trim();
		}
		return null;
	}

	public static String getLocationUrl(String richMediaKey) {
		StringTokenizer tok1 = new StringTokenizer(richMediaKey, "://", false);
		tok1.nextToken();
		String locationString = tok1.nextToken();
		StringTokenizer tok2 = new StringTokenizer(locationString, "@", false);
		String coordinatesString = tok2.nextToken().replace("x", ",");
		String addressString = tok2.nextToken();
		
		if(addressString.contains("addr=")){
			addressString = addressString.substring(addressString.indexOf("addr=") + 5, addressString.length());
			StringTokenizer tok3 = new StringTokenizer(addressString, "&");
			addressString = tok3.nextToken();
		} 
		// A reference is resolved to an address string and cut at its first ';'. If the lookup
		// throws IOException, the reference text itself is used.
		if(addressString.contains("ref=")){
			addressString = addressString.substring(addressString.indexOf("ref=") + 4, addressString.length());
			StringTokenizer tok3 = new StringTokenizer(addressString, "&");
			addressString = tok3.nextToken();
			try{
				addressString = GooglePlaces.getAddressByReference(addressString);
			}
			catch(IOException e){
				
			}
			StringTokenizer tok5 = new StringTokenizer(addressString, ";");
			addressString = tok5.nextToken();
			
		}
		
		return "http://maps.google.de/maps?q=" + coordinatesString + (addressString != null ? "(" +encodeQueryPart(addressString) +")" : "");
	}

	/**
	 * Encodes as UTF-8 form data, so spaces become '+'. If the charset is unsupported, the raw
	 * string is returned.
	 */
	private static String encodeQueryPart(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			return s;
		}
	}



}
