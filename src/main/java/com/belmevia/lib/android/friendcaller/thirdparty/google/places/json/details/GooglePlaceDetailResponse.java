package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.details;

/**
 * Answer of a Places details request (read with Gson).
 */
public class GooglePlaceDetailResponse {
	private Result result;

	public Result getResult() {
		return result;
	}
}
