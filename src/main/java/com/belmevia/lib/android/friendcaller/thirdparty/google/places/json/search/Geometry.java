/*
 * The geometry object of a search result, which holds its point.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search;

public class Geometry {
	private Location location;

	public Location getLocation() {
		return location;
	}
}
