/*
 * Stand-in for the Flurry SDK's Offer: the members the app reads. The AppCircle stand-in holds
 * none.
 */
package com.flurry.android;

public interface Offer {
	public long getId();
	public String getName();
	public String getUrl();
	public int getPrice();
	public AdImage getImage();
}
