package com.belmevia.stub.outside;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One offer of the offer networks' inventory (offers.tsv): its network, id, title, description,
 * link, picture, reward in cents and kinds (Free, Download, Video, Survey, Registration, Sale,
 * Mobile, Game, NonFree).
 */
final class Offer {
	String id;
	String title;
	String description;
	String link;
	String image;
	int reward;
	Set<String> kinds;

	/** The offers of one network, in the inventory's order. */
	static List<Offer> of(String network) throws IOException {
		List<Offer> ret = new ArrayList<Offer>();
		for (String[] row : Inventory.read("offers.tsv")) {
			if (!row[0].equals(network))
				continue;
			Offer offer = new Offer();
			offer.id = row[1];
			offer.title = row[2];
			offer.description = row[3];
			offer.link = row[4];
			offer.image = row[5];
			offer.reward = Integer.parseInt(row[6]);
			offer.kinds = new HashSet<String>(Arrays.asList(row[7].split(",")));
			ret.add(offer);
		}
		return ret;
	}

	/** Text for an XML element. */
	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The reward in currency units, as the networks that pay in units write it. */
	String units() {
		return String.format(java.util.Locale.ROOT, "%d.%02d", reward / 100, reward % 100);
	}
}
