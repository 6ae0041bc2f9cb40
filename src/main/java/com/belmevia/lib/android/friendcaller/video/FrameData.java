/*
 * Carries one frame's pixel buffer with its FrameInfo and orientation; ssrc and nativeContext are
 * public fields left for the caller to fill in.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.nio.ByteBuffer;

public class FrameData  
{
	/**
	 * Rewinds the buffer so that reads start at position 0.
	 */
	public FrameData(final ByteBuffer frameData, final FrameInfo frameInfo, final int frameOrientation){
		data = frameData;
		info = frameInfo;
		orientation = frameOrientation;
		if(data != null)
			data.rewind();
	}
	
	/**
	 * ByteBuffer.wrap shares the array, so later changes to it show in data; a null array leaves
	 * data null.
	 */
	public FrameData(final byte[] frameData, final FrameInfo frameInfo, final int frameOrientation){
		data = frameData != null ? ByteBuffer.wrap(frameData) : null;
		info = frameInfo;
		orientation = frameOrientation;
		if(data != null)
			data.rewind();
	}

	public NativeRtpContext nativeContext = null;
	public long ssrc;
	public ByteBuffer data;
	public FrameInfo info;
	public int orientation;
}
