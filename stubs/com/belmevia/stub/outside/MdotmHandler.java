package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the MdotM offer network (ads.mdotm.com): GET /ads/feed.php serves the mdotm offers of
 * the inventory as MdotM's JSON feed.
 */
public class MdotmHandler implements BackendServer.HostHandler {
	public static final String HOST = "ads.mdotm.com";

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		if (!"GET".equals(request.method) || !"/ads/feed.php".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		JsonArray offers = new JsonArray();
		for (Offer cur : Offer.of("mdotm")) {
			JsonObject offer = new JsonObject();
			offer.addProperty("adTitle", cur.title);
			offer.addProperty("adText", cur.description);
			offer.addProperty("url", cur.link);
			offer.addProperty("graphicfile", cur.image);
			offer.addProperty("payout", cur.units());
			offers.add(offer);
		}
		JsonObject response = new JsonObject();
		response.add("offers", offers);
		JsonObject feed = new JsonObject();
		feed.addProperty("error", 0);
		feed.add("response", response);
		return new BackendServer.Reply(200, "application/json", feed.toString());
	}
}
