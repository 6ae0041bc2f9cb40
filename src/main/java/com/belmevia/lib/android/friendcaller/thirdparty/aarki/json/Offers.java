/*
 * Read-only holder that Gson fills from one entry of the feed's offers array, matching each field
 * to the JSON key of the same name.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.aarki.json;

/**
 * One offer of Aarki's feed. The payout is in currency units.
 */
public class Offers {
	private String name;
	private String ad_copy;
	private String url;
	private String image_url;
	private String payout;
	/**
	 * Boxed, so a key missing from the JSON stays null.
	 */
	private Boolean purchase;
	private Boolean install;

	public String getName() {
		return name;
	}

	public String getAd_copy() {
		return ad_copy;
	}

	public String getUrl() {
		return url;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getPayout() {
		return payout;
	}

	public Boolean getPurchase() {
		return purchase;
	}

	public Boolean getInstall() {
		return install;
	}
}
