package com.belmevia.lib.android.nativevideo.core;

/**
 * Pixel layout of a decoded frame; None keeps the codec's own.
 */
public enum ColorModel 
{
	None(0),
	YV12(1);
	
	private final int _value;
	
	ColorModel(int value)
	{
		_value = value;
	}
	
	public int value()
	{
		return _value;
	}
}
