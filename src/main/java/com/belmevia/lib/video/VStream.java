package com.belmevia.lib.video;

import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.telnevex.rtpv2.RTPVideoStreamVP8;

/**
 * The video received from one source (SSRC) of a call, with the codec context that decodes it.
 */
public interface VStream {
	RTPVideoStreamVP8 getVideoStream();
	NativeVideoContext getVideoContext();
	long getSsrc();
	void dispose();
	byte[] getEncodedBytes();
	void setEncodedBytes(byte[] encodedBytes);
}
