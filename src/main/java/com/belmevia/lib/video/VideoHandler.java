package com.belmevia.lib.video;

import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.xml.VStat;
import com.telnevex.rtpv2.RTPPacket;

/**
 * The video of a call, as its RTP session drives it: capture and encoding of the camera's frames,
 * which the session pulls and sends, and decoding and showing of the received ones, which it
 * hands in, with the video status both sides exchange.
 */
public interface VideoHandler {
	boolean isInitialized();
	boolean isActive();

	boolean isCaptureFrameAvailable();
	VideoFrame getCaptureVideoFrame();
	void startVideoCapture();
	void stopVideoCapture();

	byte[] getDecodedVideoFrame(byte[] encodedFrame, int length);
	byte[] getDecodedVideoFrame(byte[] encodedFrame, FrameInfo frameInfo, VStream stream, int length);
	boolean isLastDecodedFrameKeyframe();
	int getLastFrameRotated();

	void showVideoFrame();
	void showGroupVideoFrame();
	void hideVideoFrame();

	int getFrameWidth();
	int getFrameHeight();
	int getFrameRate();
	void setFrameRate(int frameRate);
	int getKeyframeDistance();
	void setKeyframeDistance(int distance);
	FrameInfo getFrameInfo();
	NativeVideoContext getVideoContext();

	VStat getVideoStatus();
	void handleVideoStatusEvent(RTPPacket packet);
	void handleRTPEvent(RTPPacket packet);

	void setDelegate(VideoHandlerDelegate delegate);
	void hangUp();
	void dispose();
}
