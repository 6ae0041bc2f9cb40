/*
 * Pairs an encoded frame with the stream it came from; the shared invalid instance has both set to
 * null and fails isValid, which also requires the stream to have a video context.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;

public class VideoDecodingData {
	private static VideoDecodingData __invalidInstance = new VideoDecodingData(null, null);
	public VideoFrame frame;
	public VStream stream;
	
	
	public static VideoDecodingData invalidInstance() {
		return __invalidInstance;
	}
	
	public VideoDecodingData(VideoFrame frame, VStream stream) {
		this.frame = frame;
		this.stream = stream;
	}
	
	public boolean isValid() {
		return 	frame != null && 
				stream != null && 
				stream.getVideoContext() != null;
	}
}
