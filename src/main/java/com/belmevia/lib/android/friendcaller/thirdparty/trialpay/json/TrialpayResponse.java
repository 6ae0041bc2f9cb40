package com.belmevia.lib.android.friendcaller.thirdparty.trialpay.json;

/**
 * One offer of Trialpay's feed (read with Gson). The payout is in currency units.
 */
public class TrialpayResponse {
	private String name;
	private String description;
	private String image;
	private String action_url;
	private String category;
	private Number payout;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getAction_url() {
		return action_url;
	}

	public String getCategory() {
		return category;
	}

	public Number getPayout() {
		return payout;
	}
}
