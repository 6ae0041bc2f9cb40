/*
 * Estimates a video bitrate from frame size: pixel count times a factor, capped at MAX_BITRATE.
 * All overloads funnel into the width/height/factor version. The factor and cap fields are public
 * and mutable, so changing them alters every later result.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.hardware.Camera;

public class BitrateExtra {
	public static float DEFAULT_BITRATE_FACTOR = 0.00453125f;
	public static float MIN_BITRATE_FACTOR = 0.006666667f;
	public static float MAX_BITRATE_FACTOR = 0.010000001f;
	
	public static int MAX_BITRATE = 2048;
	
	public static int getBitrate(Camera.Size size){
		return getBitrate(size, DEFAULT_BITRATE_FACTOR);
	}
	
	public static int getBitrate(Camera.Size size, float bitrateFactor){
		return getBitrate(size.width, size.height, bitrateFactor);
	}
	
	public static int getBitrate(int width, int height){
		return getBitrate(width, height, DEFAULT_BITRATE_FACTOR);
	}
	
	public static int getBitrate(int width, int height, float bitrateFactor){
		final float resolution = width * height;
		final float bitrate = resolution * bitrateFactor;
		
		int rawBitrate = (int)bitrateFunction(bitrate);
				 
		// With the default factor, 640x480 gives 307200 * 0.00453125 = 1392, which is under the
		// cap. 1280x720 gives 4176, which the cap clamps to 2048.
		return Math.min(MAX_BITRATE, rawBitrate);
	}
	
	private static float bitrateFunction(float x){
		return x;
	}
}
