package com.belmevia.lib.android.friendcaller.common;

/**
 * A place as the texts of its latitude and longitude, as a location message carries them.
 */
public class StringLocation {
	public String latitude;
	public String longitude;
	
	public StringLocation(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
