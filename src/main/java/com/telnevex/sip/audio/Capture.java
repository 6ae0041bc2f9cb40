package com.telnevex.sip.audio;

import com.telnevex.rtpv2.RTPSession;

/**
 * Base of a call's audio sources. run() captures, encodes and sends on the RTP session until
 * stopProcessing(). While silence is set nothing is sent. Global silence is the microphone mute
 * of every capture.
 */
public abstract class Capture implements Runnable {
	private static volatile boolean __globalSilence = false;

	protected RTPSession 			rtpSession;
	protected volatile boolean 		silence = false;

	public static boolean isGlobalSilence() {
		return __globalSilence;
	}

	public static void setGlobalSilence(boolean value) {
		__globalSilence = value;
	}

	public void setRtpSession(RTPSession rtpSession) {
		this.rtpSession = rtpSession;
	}

	public RTPSession getRtpSession() {
		return rtpSession;
	}

	public boolean isSilence() {
		return silence;
	}

	public void setSilence(boolean silence) {
		this.silence = silence;
	}

	public abstract void stopProcessing();
}
