/*
 * Holds one raw frame's bytes with its width and height, all as public fields.
 */
package com.belmevia.lib.android.friendcaller.video;

public class RawFrame 
{
	public RawFrame(){}
	public RawFrame(final byte[] frameData, final int frameWidth, final int frameHeight){
		data = frameData;
		width = frameWidth;
		height = frameHeight;
	}
	
	public byte[] data;
	public int width;
	public int height;
}
