package com.belmevia.lib.android.nativertp.jni;

import android.util.Log;

/**
 * Access to the native RTP engine: audio capture, coding and play with echo cancellation, VP8
 * video and the RTP session, all in native code. Each context is addressed by the id create()
 * returns.
 */
public class RtpJNI {
	private static RtpJNI __instance;
	private static boolean __isLoaded = false;
	
	private static final String __libName = "native_rtp_jni";

	/**
	 * If loading fails, __instance stays null and isLoaded() returns false, so callers must check
	 * before using instance().
	 */
	static
	{
		try
		{
			Log.d("fc_native", "Loading native library: " + __libName);
			System.loadLibrary(__libName);
			__instance = new RtpJNI();
			__isLoaded = true;
			Log.d("fc_native", __libName + " successfully loaded");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			__isLoaded = false;
		}
	}
	
	public static RtpJNI instance()
	{
		return __instance;
	}
	public static boolean isLoaded()
	{
		return __isLoaded;
	}
	
	private RtpJNI()
	{
	}

	public native long create();
	public native int destroy(long id);
	public native int init(long id, String localPeerAddr, int localPeerRtpPort, int capabilities, int extendedMode);
	public native int startSession(long id, boolean appIsPublic, boolean keepAlive);
	public native int stopSession(long id);
	public native int addRtpPeer(long id, String peerAddr, int peerPort);
	public native int setPayloadType(long id, int ptype);
	
	/**
	 * Returns a direct ByteBuffer, to be handed back with releaseByteBuffer; frameInfo receives
	 * the values of FrameInfo.Index.
	 */
	public native Object readDecodedVideoFrame(long id, int[] frameInfo);
	public native int releaseByteBuffer(long id, java.nio.ByteBuffer buffer);
	public native int encodeAndSendVideoFrame(long id, byte[] data, int width, int height, int processFrame, int orientation, boolean force);
	public native int getLastDecodedVideoFrameOrientation(long id);
	public native long getLastDecodedVideoFrameSsrc(long id);
	
	public native boolean isPeerFound(long id);
	public native boolean isPeerCheckingFinished(long id);
	public native long getLastEncodingTime(long id);
	
	public native int getAecQuality(long id);
	public native int setHighAggressionAec(long id, boolean value);
	public native int setAecType(long id, int value);
	public native int setMuteMic(long id, boolean value);
	
	public native int setIntOption1(long id, int key, int value);
	public native int setIntOption2(long id, int key, int value1, int value2);
	
	public native int startToneEvent(long id, int toneId);
	public native int stopToneEvent(long id);
	
	public native int hardTest();
}
