package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the Trialpay offer network (geo.tp-cdn.com): GET /api/offerfeed/v1/ serves the
 * trialpay offers of the inventory as Trialpay's JSON feed.
 */
public class TrialpayHandler implements BackendServer.HostHandler {
	public static final String HOST = "geo.tp-cdn.com";

	/** The inventory's kinds and Trialpay's categories for them. */
	private static final String[][] __categories = { { "Free", "Free" }, { "Sale", "Shopping" }, { "Video", "Video" } };

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		if (!"GET".equals(request.method) || !"/api/offerfeed/v1/".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		JsonArray feed = new JsonArray();
		for (Offer cur : Offer.of("trialpay")) {
			String category = "Other";
			for (String[] kindAndCategory : __categories) {
				if (cur.kinds.contains(kindAndCategory[0]))
					category = kindAndCategory[1];
			}
			JsonObject offer = new JsonObject();
			offer.addProperty("name", cur.title);
			offer.addProperty("description", cur.description);
			offer.addProperty("image", cur.image);
			offer.addProperty("action_url", cur.link);
			offer.addProperty("category", category);
			offer.addProperty("payout", cur.reward / 100.0);
			feed.add(offer);
		}
		return new BackendServer.Reply(200, "application/json", feed.toString());
	}
}
