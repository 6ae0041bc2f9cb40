package com.belmevia.lib.android.nativevideo.core;

/**
 * Describes a decoded video frame. The native code fills an int[] in the order of Index; Count
 * only tells the length.
 */
public class FrameInfo 
{
	public static enum Index { Error, Width, Height, ColorModel, Size, Orientation, Ssrc, Count }
	
	private final int[] _data = new int[Index.Count.ordinal()];
	
	public FrameInfo()
	{
	}
	
	public FrameInfo(FrameInfo other)
	{
		update(other._data);
	}
	
	public FrameInfo(int error, int width, int height, ColorModel colorModel, int size, int orientation, int ssrc)
	{
		_data[Index.Error.ordinal()] 		= error;
		_data[Index.Width.ordinal()] 		= width;
		_data[Index.Height.ordinal()] 		= height;
		_data[Index.ColorModel.ordinal()] 	= colorModel.value();
		_data[Index.Size.ordinal()] 		= size;
		_data[Index.Orientation.ordinal()] 	= orientation;
		_data[Index.Ssrc.ordinal()] 		= ssrc;
	}
	
	public void update(int[] data)
	{
		System.arraycopy(data, 0, _data, 0, _data.length);
	}
	
	public int getError()
	{
		return _data[Index.Error.ordinal()];
	}
	
	public int getWidth()
	{
		return _data[Index.Width.ordinal()];
	}
	
	public int getHeight()
	{
		return _data[Index.Height.ordinal()];
	}
	
	public int getOrientation()
	{
		return _data[Index.Orientation.ordinal()];
	}
	
	/**
	 * The SSRC is 32 bits unsigned.
	 */
	public long getSsrc()
	{
		return _data[Index.Ssrc.ordinal()] & 0xFFFFFFFFL;
	}
}
