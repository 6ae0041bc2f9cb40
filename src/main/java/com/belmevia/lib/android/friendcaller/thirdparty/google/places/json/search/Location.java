/*
 * Latitude and longitude of a search result in degrees. A missing key leaves its field at 0.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search;

public class Location {
	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
