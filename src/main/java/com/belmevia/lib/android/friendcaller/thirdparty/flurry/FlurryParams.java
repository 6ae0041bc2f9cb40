/*
 * Holds one shared string constant, "Provider", named for offer-provider parameters.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.flurry;

public interface FlurryParams {
	public static final String OFFER_PROVIDER = "Provider";
}
