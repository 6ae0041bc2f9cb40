/*
 * Priority constants for offer sources. OfferComparator sorts higher priority first, so FLURRY at
 * 10 comes before every source set to 1, and NONE at 0 comes last.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

public interface OfferPriority {
	public static final int NONE = 0;
	public static final int AARKI = 1;
	public static final int SPONSORPAY = 1;
	public static final int TRIALPAY = 1;
	public static final int FLURRY = 10;
	public static final int RADIUM_ONE = 1;
	public static final int MDOTM = 1;
	public static final int SUPERSONIC = 1;

}
