package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;

/**
 * Stand-in for the RadiumOne offer network (api.radiumone.com): GET /offers/feed.xml serves the
 * radiumone offers of the inventory as RadiumOne's XML feed.
 */
public class RadiumOneHandler implements BackendServer.HostHandler {
	public static final String HOST = "api.radiumone.com";

	private static final String[] __kinds = { "Free", "Download", "Survey", "Video" };

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		if (!"GET".equals(request.method) || !"/offers/feed.xml".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		StringBuilder sb = new StringBuilder("<response result=\"ok\"><offers>");
		for (Offer cur : Offer.of("radiumone")) {
			sb.append("<offer><id>").append(Offer.xml(cur.id)).append("</id>")
				.append("<title>").append(Offer.xml(cur.title)).append("</title>")
				.append("<requirements>").append(Offer.xml(cur.description)).append("</requirements>")
				.append("<amount>").append(cur.reward).append("</amount>")
				.append("<price>0</price>")
				.append("<link>").append(Offer.xml(cur.link)).append("</link>")
				.append("<images><image height=\"125\">").append(Offer.xml(cur.image)).append("?h=125</image>")
				.append("<image height=\"40\">").append(Offer.xml(cur.image)).append("?h=40</image></images>")
				.append("<types>");
			for (String kind : __kinds) {
				if (cur.kinds.contains(kind))
					sb.append("<type>").append(kind).append("</type>");
			}
			sb.append("</types></offer>");
		}
		sb.append("</offers></response>");
		return new BackendServer.Reply(200, "text/xml; charset=utf-8", sb.toString());
	}
}
