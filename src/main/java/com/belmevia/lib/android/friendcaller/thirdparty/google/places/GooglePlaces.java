/*
 * Fetches Google Maps web service answers and reads them into the Gson types, or downloads a
 * static map picture. Search and details share getContent, which turns a missing answer into
 * IOException. getAddressByReference takes the formatted address from the details, and both map
 * methods build their URL through getStaticMapUrl.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.common.StringLocation;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search.GooglePlacesResponse;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Google Places search and details, and the static map picture of a location.
 */
public class GooglePlaces {
	private static final String __apiKey = "YOUR_GOOGLE_PLACES_KEY";
	private static final String __searchUrl = "http://maps.googleapis.com/maps/api/place/search/json?location=%s,%s&radius=%d&sensor=true&key=%s";
	private static final String __detailsUrl = "http://maps.googleapis.com/maps/api/place/details/json?reference=%s&sensor=true&key=%s";
	private static final String __staticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=15&size=%dx%d&markers=%s,%s&sensor=false";

	/**
	 * The places within radius meters of the location, the nearest first.
	 */
	public static GooglePlacesResponse getPlaces(double latitude, double longitude, int radius) throws IOException {
		// %s prints the doubles with Double.toString, so the decimal point is a dot in any locale.
		// Latitude 48.1, longitude 11.5 and radius 500 give location=48.1,11.5&radius=500.
		String url = String.format(__searchUrl, latitude, longitude, radius, __apiKey);
		return new Gson().fromJson(getContent(url), GooglePlacesResponse.class);
	}

	public static GooglePlaceDetailResponse getDetails(String reference) throws IOException {
		// The reference is escaped because it goes into the query string.
		String url = String.format(__detailsUrl, Uri.encode(reference), __apiKey);
		return new Gson().fromJson(getContent(url), GooglePlaceDetailResponse.class);
	}

	/**
	 * Throws IOException as well when the reference names no place.
	 */
	public static String getAddressByReference(String reference) throws IOException {
		GooglePlaceDetailResponse details = getDetails(reference);
		// Gson gives null for an empty answer and leaves result null when the JSON has no result
		// key. Both cases count as no place.
		if (details == null || details.getResult() == null) {
			throw new IOException("no place for reference " + reference);
		}
		return details.getResult().getFormatted_address();
	}

	/**
	 * The map picture around the rich message's location, or null when the key holds none.
	 */
	public static String getLocationBitmapUrl(String richMediaKey, int width, int height) {
		StringLocation location = RichMessageExtra.extractLocation(richMediaKey);
		return location == null ? null : getStaticMapUrl(location, width, height);
	}

	/**
	 * Null when the picture can't be had. The request URL is handed back in url.
	 */
	public static Bitmap getLocationBitmap(StringLocation location, int width, int height, Out<String> url) {
		Bitmap ret = null;
		String request = getStaticMapUrl(location, width, height);
		// The URL is handed back before the download, so the caller has it even when the picture
		// fails.
		Out.set(url, request);
		try {
			InputStream in = new URL(request).openStream();
			// decodeStream gives null for data it cannot decode, and the method then returns that
			// null.
			ret = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			Ln.e("fc_places", "* * * Error - GooglePlaces.getLocationBitmap() - %s: %s", request, e);
		}
		return ret;
	}

	private static String getStaticMapUrl(StringLocation location, int width, int height) {
		// The center and the marker are the same point, so the place sits in the middle. Width 320
		// and height 240 give size=320x240 at zoom 15.
		return String.format(__staticMapUrl, location.latitude, location.longitude, width, height,
				location.latitude, location.longitude);
	}

	private static String getContent(String url) throws IOException {
		Ln.d("fc_places", "GooglePlaces - request: %s", url);
		String ret = WebExtra.getRemoteContent(url);
		// Turning null into an exception means getPlaces and getDetails fail loudly instead of
		// parsing nothing.
		if (ret == null) {
			throw new IOException("no answer to " + url);
		}
		return ret;
	}
}
