/*
 * Parses text location messages to get coordinates and an address, and gets a key from the URI
 * host. When a message has a reference but no address, the reference is sent to GooglePlaces.
 * Every method catches its own exceptions and returns null on failure.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.lib.android.friendcaller.common.StringLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.details.GooglePlaceDetailResponse;

public class RichMessageExtra {

	public static StringLocation extractLocation(String message) {
		StringLocation ret = null;
		try {
			RichMessageType type = RichMessageType.create(message);
			if(type != null && type == RichMessageType.Location) {
				String lat = message.substring("loc://".length(), message.indexOf("x"));
				String lon = message.substring(message.indexOf("x") + 1, message.indexOf("@"));
				ret = new StringLocation(lat, lon);
			}					
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String extractAddress(String message) {
		String ret = null;
		try {
			RichMessageType type = RichMessageType.create(message);
			if(type != null && type == RichMessageType.Location) {
				// The address is all text after "addr=", trimmed. When there is no "addr=", the
				// address is built from a "ref=" value instead.
				int pos = message.indexOf("addr=");
				if(pos < 0) {
					ret = extractAddressByReference(message);
				}
				else {
					ret = message.substring(pos + "addr=".length()).trim();
				}
			}					
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return ret;		
	}

	private static String extractAddressByReference(String message) {
		String ret = null;
		try {
			final int p = message.indexOf("ref=");
			if(p >= 0) {
				// The reference is everything after "ref=", trimmed. A message with neither
				// "addr=" nor "ref=" gives null.
				final String ref =  message.substring(p + "ref=".length()).trim();
				final GooglePlaceDetailResponse details = GooglePlaces.getDetails(ref);
				final String name = details.getResult().getName();
				final String addr = details.getResult().getFormatted_address();
				// The result is "name, formatted address". An exception from the lookup is caught,
				// and the method returns null.
				ret = name + ", " + addr;
			}			
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	public static String extractKey(String message) {
		String ret = null;
		if(StringExtra.isNullOrEmpty(message)) {
			return ret;
		}
		try {
			final Uri outUrl =  Uri.parse(message);
			ret = outUrl.getHost();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return ret; 
	}

}
