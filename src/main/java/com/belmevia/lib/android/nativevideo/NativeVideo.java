package com.belmevia.lib.android.nativevideo;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Access to the native VP8 video codec. Each codec context is addressed by the id create()
 * returns; NativeVideoContext wraps one.
 */
public class NativeVideo {
	private static NativeVideo __instance = new NativeVideo();
	
	/**
	 * Stays false if loading the library failed; check it before calling the native methods.
	 */
	private boolean _isSuccessfullyLoaded = false;
	
	public static NativeVideo instance(){
		return __instance;
	}
	
	private NativeVideo(){
		try{
			System.loadLibrary("native_video_jni");
			_isSuccessfullyLoaded = true;
			Log.d("fc_tmp", "NativeVideo - Library successfully loaded!");
		}catch(Throwable t){
			Log.e("fc_tmp", "* * * NativeVideo - Loading library failed!");
			t.printStackTrace();
		}
	}
	
	public boolean isSuccessfullyLoaded(){
		return _isSuccessfullyLoaded;
	}
	
	public native long create(int width, int height, int frameRate, long keyFrameDistance, int encodingThreads, int decodingThreads);
	public native int destroy(long id);
	public native int encode(long id, byte[] yuv, byte[] encoded, int width, int height, int bitrate, boolean allowKeyFrame);
	public native int getLastEncodedFrameType(long id);
	/**
	 * frameInfo receives the values of FrameInfo.Index.
	 */
	public native int peekEncodedFrameInfo(long id, byte[] encoded, int length, int[] frameInfo);
	/**
	 * Decodes into buffer, a direct ByteBuffer, or into a new one if buffer is too small; returns
	 * the buffer holding the frame.
	 */
	public native Object decodeDirectBuffer(long id, int colorModel, byte[] encoded, ByteBuffer buffer, int length, int[] frameInfo);
}
