package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the Aarki offer network (ar.aarki.net): GET /offers serves the aarki offers of the
 * inventory as Aarki's JSON feed.
 */
public class AarkiHandler implements BackendServer.HostHandler {
	public static final String HOST = "ar.aarki.net";

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		if (!"GET".equals(request.method) || !"/offers".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		JsonArray offers = new JsonArray();
		for (Offer cur : Offer.of("aarki")) {
			JsonObject offer = new JsonObject();
			offer.addProperty("name", cur.title);
			offer.addProperty("ad_copy", cur.description);
			offer.addProperty("url", cur.link);
			offer.addProperty("image_url", cur.image);
			offer.addProperty("payout", cur.units());
			offer.addProperty("purchase", cur.kinds.contains("NonFree"));
			offer.addProperty("install", cur.kinds.contains("Download"));
			offers.add(offer);
		}
		JsonObject response = new JsonObject();
		response.add("offers", offers);
		JsonObject feed = new JsonObject();
		feed.add("response", response);
		return new BackendServer.Reply(200, "application/json", feed.toString());
	}
}
