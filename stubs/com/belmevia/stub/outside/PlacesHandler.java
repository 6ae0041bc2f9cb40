package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Places (maps.googleapis.com), from the small inventory places.tsv: the search
 * answers the places within the radius of the location, the nearest first; the details answer the
 * place of a reference. Other requests, such as static maps, get 404.
 */
public class PlacesHandler implements BackendServer.HostHandler {
	public static final String HOST = "maps.googleapis.com";

	private static final double __earthRadius = 6371000;

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		Map<String, String> form = request.form();
		// Any key parameter is ignored here, whereas the real Places API answers REQUEST_DENIED
		// without a valid key. A missing radius is taken as 500 metres.
		if ("/maps/api/place/search/json".equals(request.path) && form.containsKey("location"))
			return json(search(form.get("location"), Double.parseDouble(form.getOrDefault("radius", "500"))));
		if ("/maps/api/place/details/json".equals(request.path))
			return json(details(form.get("reference")));
		return new BackendServer.Reply(404, "text/plain", "not found");
	}

	private static JsonObject search(String location, double radius) throws Exception {
		String[] latLon = location.split(",");
		final double lat = Double.parseDouble(latLon[0]);
		final double lon = Double.parseDouble(latLon[1]);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] row : Inventory.read("places.tsv")) {
			if (distance(lat, lon, row) <= radius)
				found.add(row);
		}
		// Google ranks search results by prominence unless rankby=distance is asked for, and pages
		// them by 20. This stub always sorts nearest first and sends every match at once.
		found.sort(Comparator.comparingDouble(row -> distance(lat, lon, row)));
		JsonArray results = new JsonArray();
		for (String[] row : found) {
			JsonObject place = place(row);
			place.addProperty("vicinity", row[2]);
			results.add(place);
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
		ret.add("results", results);
		return ret;
	}

	private static JsonObject details(String reference) throws Exception {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "NOT_FOUND");
		for (String[] row : Inventory.read("places.tsv")) {
			if (row[0].equals(reference)) {
				JsonObject place = place(row);
				place.addProperty("formatted_address", row[5]);
				ret.addProperty("status", "OK");
				ret.add("result", place);
			}
		}
		return ret;
	}

	private static JsonObject place(String[] row) {
		JsonObject location = new JsonObject();
		location.addProperty("lat", Double.parseDouble(row[3]));
		location.addProperty("lng", Double.parseDouble(row[4]));
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject ret = new JsonObject();
		ret.addProperty("reference", row[0]);
		ret.addProperty("name", row[1]);
		ret.add("geometry", geometry);
		return ret;
	}

	/** Great-circle distance in meters from the location to the inventory row's place. */
	static double distance(double lat, double lon, String[] row) {
		double lat2 = Math.toRadians(Double.parseDouble(row[3]));
		double lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(Double.parseDouble(row[4]) - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * __earthRadius * Math.asin(Math.sqrt(a));
	}

	private static BackendServer.Reply json(JsonObject answer) {
		return new BackendServer.Reply(200, "application/json; charset=utf-8", answer.toString());
	}
}
