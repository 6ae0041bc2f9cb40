package com.belmevia.stub.outside;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's geocoding service behind android.location.Geocoder (Google's, over the
 * network), from the places inventory places.tsv: a location's addresses are those of the places
 * within 1000 m, the nearest first. Robolectric's own Geocoder knows no address.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : Inventory.read("places.tsv")) {
			if (PlacesHandler.distance(latitude, longitude, row) <= 1000)
				rows.add(row);
		}
		rows.sort(Comparator.comparingDouble(row -> PlacesHandler.distance(latitude, longitude, row)));
		List<Address> ret = new ArrayList<Address>();
		for (String[] row : rows.subList(0, Math.min(maxResults, rows.size()))) {
			Address address = new Address(Locale.getDefault());
			address.setFeatureName(row[1]);
			address.setAddressLine(0, row[5]);
			address.setLatitude(Double.parseDouble(row[3]));
			address.setLongitude(Double.parseDouble(row[4]));
			ret.add(address);
		}
		return ret;
	}
}
