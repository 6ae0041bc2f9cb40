package com.belmevia.stub.outside;

import com.belmevia.stub.server.BackendServer;

/**
 * Stand-in for the SponsorPay offer network (api.sponsorpay.com): GET /feed/v1/offers.xml serves
 * the sponsorpay offers of the inventory as SponsorPay's XML feed.
 */
public class SponsorPayHandler implements BackendServer.HostHandler {
	public static final String HOST = "api.sponsorpay.com";

	/** The inventory's kinds and SponsorPay's names for them. */
	private static final String[][] __kinds = { { "Free", "Free" }, { "Video", "Video" }, { "Survey", "Surveys" },
			{ "Download", "Download" }, { "Registration", "Registration" }, { "Sale", "Sale" } };

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		// No appid, uid or hashkey is read or checked here, while SponsorPay's offer API turns
		// away a request whose hashkey doesn't match its signed parameters.
		if (!"GET".equals(request.method) || !"/feed/v1/offers.xml".equals(request.path))
			return new BackendServer.Reply(404, "text/plain", "not found");
		StringBuilder sb = new StringBuilder("<response><code>OK</code><offers>");
		for (Offer cur : Offer.of("sponsorpay")) {
			sb.append("<offer><id>").append(Offer.xml(cur.id)).append("</id>")
				.append("<title>").append(Offer.xml(cur.title)).append("</title>")
				.append("<required_actions>").append(Offer.xml(cur.description)).append("</required_actions>")
				.append("<payout>").append(cur.reward).append("</payout>")
				.append("<price>0</price>")
				.append("<link>").append(Offer.xml(cur.link)).append("</link>")
				.append("<thumbnail><lowres>").append(Offer.xml(cur.image)).append("</lowres>")
				.append("<hires>").append(Offer.xml(cur.image)).append("</hires></thumbnail>")
				.append("<offer_types>");
			for (String[] kind : __kinds) {
				if (cur.kinds.contains(kind[0]))
					sb.append("<offer_type>").append(kind[1]).append("</offer_type>");
			}
			sb.append("</offer_types></offer>");
		}
		sb.append("</offers></response>");
		return new BackendServer.Reply(200, "text/xml; charset=utf-8", sb.toString());
	}
}
