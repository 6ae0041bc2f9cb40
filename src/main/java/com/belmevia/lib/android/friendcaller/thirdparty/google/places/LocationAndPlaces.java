package com.belmevia.lib.android.friendcaller.thirdparty.google.places;

import android.location.Address;
import android.location.Location;

import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search.GooglePlacesResponse;

import java.util.List;

/**
 * A location with the places around it and its geocoded addresses.
 */
public class LocationAndPlaces {
	public Location location;
	public GooglePlacesResponse places;
	public List<Address> addresses;
}
