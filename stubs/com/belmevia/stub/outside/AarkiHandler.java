package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Aarki offer network (ar.aarki.net): GET /offers serves the aarki offers of the
 * inventory as Aarki's JSON feed; GET /install takes an app's install report and keeps its device
 * id (installs()).
 */
public class AarkiHandler implements BackendServer.HostHandler {
	public static final String HOST = "ar.aarki.net";

	private static final List<String> __installs = new CopyOnWriteArrayList<String>();

	/** The device ids of the installs reported, in order. */
	public static List<String> installs() {
		return __installs;
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		String deviceId = request.form().get("device_id");
		if ("GET".equals(request.method) && "/install".equals(request.path) && deviceId != null) {
			__installs.add(deviceId);
			return new BackendServer.Reply(200, "text/plain", "ok");
		}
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
