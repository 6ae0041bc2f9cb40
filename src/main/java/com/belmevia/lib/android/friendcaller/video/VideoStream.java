/*
 * Couples a VP8 RTP stream, bound to the given session and SSRC, with a native video context
 * created at 640x480, using encoder and decoder thread counts from PerformanceExtra. The SSRC is
 * read back from the stream instead of being stored separately, and encoded bytes are never held
 * here.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPVideoStreamVP8;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VStream;

public class VideoStream implements VStream{
	private final RTPVideoStreamVP8 _stream;
	private NativeVideoContext _videoContext;
	private int _resolutionIdx = 0;
	
	
	public VideoStream(final RTPSession session, final long ssrc){
		_stream = new RTPVideoStreamVP8(session);
		_stream.setSsrc(ssrc);
		
		_videoContext = new NativeVideoContext(640, 480, 5, 30L, PerformanceExtra.getVideoEncodingThreads(), PerformanceExtra.getVideoDecodingThreads());
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		Ln.d("fc_video", "finalize videostream: %d", _stream.getSsrc());
		
		super.finalize();
	}
 
	@Override
	public RTPVideoStreamVP8 getVideoStream(){
		return _stream;
	}
	
	@Override
	public NativeVideoContext getVideoContext() {
		return _videoContext;
	}
	
	@Override
	public long getSsrc() {
		return _stream.getSsrc();
	}
	
	@Override
	public void dispose() {
		try{
			Ln.d("fc_video", "Disposing videostream: %d", _stream.getSsrc());
			
			_stream.notifyClose();
			_videoContext = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public byte[] getEncodedBytes() {
		// Both encoded-byte accessors always throw.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setEncodedBytes(byte[] encodedBytes) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	public int getResolutionIdx() {
		return _resolutionIdx;
	}


	public void setResolutionIdx(int resolutionIdx) {
		_resolutionIdx = resolutionIdx;
	}



}
