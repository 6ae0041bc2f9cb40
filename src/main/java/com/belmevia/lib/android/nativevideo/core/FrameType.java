package com.belmevia.lib.android.nativevideo.core;

/**
 * Kind of an encoded frame; the native codec reports it as the ordinal.
 */
public enum FrameType 
{
	None,
	KeyFrame,
	DeltaFrame;
	
	/**
	 * Unknown values give None.
	 */
	public static FrameType create(int value)
	{
		if(value < 0 || value >= values().length)
			return None;
		return values()[value];
	}
}
