package com.belmevia.lib.video;

/**
 * One encoded video frame. release() hands its buffer back once the frame is used up.
 */
public interface VideoFrame {
	int getFrameLength();
	/**
	 * Copies the frame's getFrameLength() bytes to the start of dest.
	 */
	void copyFrame(byte[] dest);
	void release();
}
