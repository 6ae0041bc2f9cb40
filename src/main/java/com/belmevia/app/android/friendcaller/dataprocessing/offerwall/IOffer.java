/*
 * Describes one offer wall entry: display data, reward and price, validity and market link.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall;

import android.graphics.Bitmap;

public interface IOffer {
	
	String getName();
	String getDescription();
	int getReward();
	int getPrice();
	Bitmap getImage();
	
	boolean isValid();
	String getMarketUrl();
	
}
