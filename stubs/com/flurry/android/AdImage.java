/*
 * Stand-in for the Flurry SDK's AdImage: the picture of an offer.
 */
package com.flurry.android;

public interface AdImage {
	public byte[] getImageData();
}
