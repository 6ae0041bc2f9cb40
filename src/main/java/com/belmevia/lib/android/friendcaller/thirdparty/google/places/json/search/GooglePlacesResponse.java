package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search;

import java.util.List;

/**
 * Answer of a Places search (read with Gson).
 */
public class GooglePlacesResponse {
	private List<Results> results;

	public List<Results> getResults() {
		return results;
	}
}
