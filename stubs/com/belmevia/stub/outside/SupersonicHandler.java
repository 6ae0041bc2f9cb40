package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the Supersonic offer network (www.supersonicads.com): GET
 * /delivery/mobilePanel.php serves the supersonic offers of the inventory as Supersonic's JSON feed.
 */
public class SupersonicHandler implements BackendServer.HostHandler {
	public static final String HOST = "www.supersonicads.com";

	/** The inventory's kinds and Supersonic's scope ids for them. */
	private static final Object[][] __scopes = { { "Mobile", 3 }, { "Free", 4 }, { "Game", 5 }, { "Video", 6 } };

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		if (!"GET".equals(request.method) || !"/delivery/mobilePanel.php".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		JsonArray offers = new JsonArray();
		for (Offer cur : Offer.of("supersonic")) {
			JsonObject picture = new JsonObject();
			picture.addProperty("width", 100);
			picture.addProperty("height", 100);
			picture.addProperty("raw", cur.image);
			JsonArray pictures = new JsonArray();
			pictures.add(picture);
			JsonObject creative = new JsonObject();
			creative.addProperty("title", cur.title);
			creative.addProperty("url", cur.link);
			creative.add("complimentaryCreatives", pictures);
			JsonArray creatives = new JsonArray();
			creatives.add(creative);
			JsonArray scopes = new JsonArray();
			for (Object[] scope : __scopes) {
				if (cur.kinds.contains(scope[0])) {
					JsonObject id = new JsonObject();
					id.addProperty("id", (Integer) scope[1]);
					scopes.add(id);
				}
			}
			JsonObject offer = new JsonObject();
			offer.addProperty("offerId", Integer.parseInt(cur.id.replaceAll("\\D", "")));
			offer.addProperty("disclaimer", cur.description);
			offer.addProperty("rewards", cur.reward);
			offer.add("creatives", creatives);
			offer.add("scopes", scopes);
			offers.add(offer);
		}
		JsonObject response = new JsonObject();
		response.add("offers", offers);
		JsonObject feed = new JsonObject();
		feed.add("response", response);
		return new BackendServer.Reply(200, "application/json", feed.toString());
	}
}
