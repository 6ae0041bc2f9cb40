package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

/**
 * Supersonic's offer feed (read with Gson).
 */
public class SupersonicResponse {
	private Response response;

	public Response getResponse() {
		return response;
	}
}
