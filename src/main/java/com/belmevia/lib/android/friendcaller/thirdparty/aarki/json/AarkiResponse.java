package com.belmevia.lib.android.friendcaller.thirdparty.aarki.json;

/**
 * Aarki's offer feed (read with Gson).
 */
public class AarkiResponse {
	private Response response;

	public Response getResponse() {
		return response;
	}
}
