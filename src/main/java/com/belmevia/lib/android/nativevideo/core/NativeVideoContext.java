package com.belmevia.lib.android.nativevideo.core;

import com.belmevia.lib.android.nativevideo.NativeVideo;

import java.nio.ByteBuffer;

/**
 * Wraps one native VP8 codec context, addressed by _id. Any Throwable from a native call, such as
 * a missing library, sets the state to Error, and the guarded calls then return at once.
 */
public class NativeVideoContext 
{
	public static enum State { None, Error, Initialized }
	
	private long _id;
	private State _state = State.None;
	private final int[] _frameInfoData = new int[FrameInfo.Index.values().length - 1];
	
	public NativeVideoContext(int width, int height, int frameRate, long keyFrameDistance, int encodingThreads, int decodingThreads)
	{
		try
		{
			_id = NativeVideo.instance().create(width, height, frameRate, keyFrameDistance, encodingThreads, decodingThreads);
			_state = State.Initialized;
		}
		catch(Throwable t)
		{
			_state = State.Error;
			t.printStackTrace();
		}
	}
	
	@Override 
	protected void finalize()
	{
		if(_state == State.Initialized)
		{
			try
			{
				NativeVideo.instance().destroy(_id);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	
	public State getState()
	{
		return _state;
	}
	
	/**
	 * Returns the encoded length, or a negative value on error (-1000 when not initialized).
	 */
	public int encode(byte[] yuv, byte[] encoded, int width, int height, int bitrate, boolean allowKeyFrame)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return -1000;
		try
		{
			ret = NativeVideo.instance().encode(_id, yuv, encoded, width, height, bitrate, allowKeyFrame);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		return ret;
	}
	
	public FrameType getLastEncodedFrameType()
	{
		FrameType ret = FrameType.None;
		if(_state != State.Initialized)
			return ret;
		try
		{
			ret = FrameType.create(NativeVideo.instance().getLastEncodedFrameType(_id));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		return ret;
	}
	
	/**
	 * Fills frameInfo from the encoded frame's header; returns 0 on success.
	 */
	public int peekEncodedFrameInfo(byte[] encoded, int length, FrameInfo frameInfo)
	{
		int ret = -1;
		if(_state != State.Initialized)
			return -1000;
		try
		{
			ret = NativeVideo.instance().peekEncodedFrameInfo(_id, encoded, length, _frameInfoData);
			frameInfo.update(_frameInfoData);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		return ret;
	}
	
	/**
	 * Returns the buffer holding the decoded frame, or null when not initialized or on error.
	 */
	public ByteBuffer decodeDirectBuffer(int colorModel, byte[] encoded, ByteBuffer buffer, int length, FrameInfo frameInfo)
	{
		ByteBuffer ret = null;
		if(_state != State.Initialized)
			return ret;
		try
		{
			ret = (ByteBuffer)NativeVideo.instance().decodeDirectBuffer(_id, colorModel, encoded, buffer, length, _frameInfoData);
			frameInfo.update(_frameInfoData);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			_state = State.Error;
		}
		return ret;
	}
}
