/*
 * Wraps the shared Speex engine and retunes its quality at most once per interval while encoding,
 * choosing a level from the RTP session's data rate. Both encode paths run the same check on
 * shared state. With no session, the top level is chosen. Quality and complexity can also be set
 * through a constructor or configure, but encoding overwrites quality at its next check.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.codecs.CodecSpeex;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.androidlog.Ln;

import java.nio.ByteBuffer;

public class Speex extends BaseCodec20 {
	private static final int __defaultQualityCheckInterval = 5000;

	private RTPSession _rtpSession;
	
	private int _quality;
	private int _complexity;

	/**
	 * Starts at -1 so that the first encode call always runs the quality check.
	 */
	private long _nextQualityCheck = -1L;
	
	private int _qualityCheckInterval;
	
	public Speex(int quality, int complexity){
		_quality = quality;
		_complexity = complexity;
		_qualityCheckInterval = __defaultQualityCheckInterval;
	}
	
	public Speex(RTPSession rtpSession) {
		this._rtpSession = rtpSession;
		_qualityCheckInterval = __defaultQualityCheckInterval;
	}


	private int getConfiguredFrameSize() {
		return 280/10;
	}

	@Override
	public int decode(byte[] inputData, int inputLength, short[] pcm) {
		CodecSpeex.instance().decode(inputData, inputLength, pcm);
		return getPCMPacketSize();
	}

	@Override
	public int encode(short[] pcm, byte[] encodedData) {
		
		if(System.currentTimeMillis() > _nextQualityCheck){
			
			int tmpQuality = getQualityByBandwith();
			
			// A repeated measurement raises quality instead. Because the next check compares
			// against the raised value, a steady rate alternates: 2 becomes 5, then 2 again, then
			// 5. A level of 6 becomes 7, and 8 stays 8.
			if(tmpQuality == _quality && tmpQuality < 8){
				if(tmpQuality <= 5){
					_quality = tmpQuality + 3;
				}else {
					_quality = tmpQuality + 1;
				}
			}else{
				_quality = tmpQuality;
			}
			
			CodecSpeex.instance().setQuality(_quality);
			Ln.d("fc_encoder", "Quality : " + _quality );
			_nextQualityCheck = System.currentTimeMillis() + __defaultQualityCheckInterval;
		}
		return CodecSpeex.instance().encode(pcm, encodedData);
	}

	@Override
	public int getPCMPacketSize() {
		return getEncodedPacketSize();
	}

	public int getEncodedPacketSize(Object...args) {
		return 40*4;
	}
	
	@Override
	public void configure(Object... args) {
		if(!ParameterTypeValidator.validate(Integer.class, Integer.class, args)){
			throw new IllegalArgumentException();
		}
		this._quality = (int)args[0];
		this._complexity = (int)args[1];
	}

	/**
	 * ByteBuffer variant of decode that delegates straight to the engine.
	 */
	public int fastDecode(ByteBuffer speex, int encodedLen, ByteBuffer lin) {
		return CodecSpeex.instance().fastDecode(speex, encodedLen, lin);
	}

	public int fastEncode(ByteBuffer lin, ByteBuffer speex) {
		if(System.currentTimeMillis() > _nextQualityCheck){
			
			int tmpQuality = getQualityByBandwith();
			
			if(tmpQuality == _quality && tmpQuality < 8){
				if(tmpQuality <= 5){
					_quality = tmpQuality + 3;
				}else {
					_quality = tmpQuality + 1;
				}
			}else{
				_quality = tmpQuality;
			}
			
			CodecSpeex.instance().setQuality(_quality);
			Ln.d("fc_encoder", "Quality : " + _quality );
			_nextQualityCheck = System.currentTimeMillis() + __defaultQualityCheckInterval;
		}
		return CodecSpeex.instance().fastEncode(lin, speex);
	}
	
	/**
	 * Maps the data rate to a level: 22 or more (or no session) gives 8, above 18 gives 6, above
	 * 15 gives 4, above 13 gives 2, and anything else gives 1.
	 */
	protected int getQualityByBandwith(){
		int quality = 0;
		
		// Without a session the highest quality is used
		if(_rtpSession == null || (_rtpSession.getDataRate() >= 22.0f))
			quality = 8;
		else if(_rtpSession.getDataRate() > 18)
			quality = 6;
		else if(_rtpSession.getDataRate() > 15)
			quality = 4;
		else if (_rtpSession.getDataRate() > 13)
			quality = 2;
		else 
			quality = 1;
		
		return quality ;
	}
	
}
