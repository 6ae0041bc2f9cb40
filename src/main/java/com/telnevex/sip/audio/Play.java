package com.telnevex.sip.audio;

import com.telnevex.rtpv2.RTPSession;

/**
 * Base of a call's audio sinks. run() receives from the RTP session, decodes and plays until
 * stopProcessing().
 */
public abstract class Play implements Runnable {
	protected RTPSession 			rtpSession;
	protected volatile boolean 		silence = false;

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
