/*
 * Records microphone audio as 8000 Hz mono 16-bit PCM and sends it as G.723.1 over the RTP
 * session. The constructor passes the record settings to BaseCapture, and capture() runs the whole
 * session: it sets up the coder, calls start(), loops read, encode and send while isActive(), then
 * calls stop().
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import android.media.MediaRecorder;

import com.telnevex.lib.codec.g723_1.Coder;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.AudioUtil;

import javax.sound.sampled.AudioFormat;

public class CaptureG723_1 extends BaseCapture {

	private static final AudioFormat PCM_FORMAT = AudioUtil.getPCMFormat44100();
	/**
	 * The record buffer holds 30 ms of the 44100 Hz PCM format, larger than one 8000 Hz packet.
	 */
	private static final int BUFFER_SIZE = AudioUtil.getPCMBufferSize30ms(PCM_FORMAT);

	public CaptureG723_1(RTPSession rtpSession) {
		super(rtpSession, MediaRecorder.AudioSource.MIC, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
	}

	@Override
	public void synchronizedCapture() {
	}

	@Override
	public void capture() {
		SipLogger.debug("Capture: Capture G.723.1 Codec!");

		// Set the default targetFormat 
		AudioFormat audioFormatLowRate = AudioUtil.getPCMFormat8000();
		
		int packetSize = AudioUtil.getPCMBufferSize30ms(audioFormatLowRate);
		
		Coder coder = new Coder();
	    coder.getGlobals().setWrkRate63();
		SipLogger.debug("Capture: G723 Framesize : " + packetSize + " / 24");
		
		byte[] data = new byte[packetSize];
		byte[] encoded = new byte[24];
		
		start();
	    
		long qTimer = System.currentTimeMillis() + 6000;
		
	    
		while(isActive())
		{

			int numBytesRead = getRecord().read(data, 0, packetSize);

			// Zero or a negative error code ends the loop, and stop() still runs.
			if(numBytesRead <= 0)
			{
				break;	
			}
			
			else if(isSilence())
			{
				// Muting zeroes only the bytes read, so a silent frame is still encoded and sent.
				for(int idx = 0; idx < numBytesRead; idx ++)
				{
					data[idx] = 0;
				}
			}				
			long sTime = System.currentTimeMillis();
			byte[] buf = coder.encodePacket(data, encoded);
			SipLogger.debug("Encoding duration: " + (System.currentTimeMillis() - sTime) + " / " + data.length);
			// encodePacket can return null; only non-null results are sent.
			if(buf != null)
			{
				getRtpSession().sendRTPPacket(buf);
			}

		}
		stop();

	}

}
