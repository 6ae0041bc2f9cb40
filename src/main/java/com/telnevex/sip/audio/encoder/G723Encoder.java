/*
 * Encodes PCM audio from a source stream into G.723.1 frames, one 30 ms block per call.
 * setSourceStream must run first, because it sizes the PCM buffer for 30 ms of the stream's
 * format. getEncodedPacket reads a block, zero-pads a short read, runs the silence check and
 * encodes it. getSilencePacket consumes a block the same way but encodes zeros. Both return the
 * same shared output array each time, so callers must copy it before the next call.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.lib.codec.g723_1.Coder;
import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;

public class G723Encoder extends AudioEncoder {

	protected Coder coder = null;
	/**
	 * 24 bytes is the G.723.1 frame size at the 6.3 kbit/s rate set in the constructor.
	 */
	protected byte [] bufG723 = new byte [24];
	
	protected int bufferSize = 0;
	protected byte [] sourceBuffer = null;

	public G723Encoder () {
		super(); 
		coder = new Coder();
		coder.getGlobals().setWrkRate63();
		SipLogger.debug("Capture: G723 Framesize : " +  bufG723.length);		
	}
	

	@Override
	public byte[] getEncodedPacket() {
		byte[] encoded = null;
		try {
			++packetCount; 
			int numBytesRead = sourceStream.read(sourceBuffer, 0, bufferSize);
			if (numBytesRead != -1) {
				// A short read is padded with zeros so the coder always gets a full 30 ms block.
				Arrays.fill(sourceBuffer, numBytesRead, bufferSize, (byte) 0);
				checkSilence(sourceBuffer);
				coder.encodePacket(sourceBuffer, bufG723);
				return bufG723;
			} 
			else {
				SipLogger.debug("G723 End of source Stream reached!");	
			}
		}
		catch (IOException e) {SipLogger.error("G723 IOException", e);
		}
		// Null means end of stream or a read error.
		return encoded;
	}
	
	@Override
	public byte[] getSilencePacket() {
		byte[] encoded = null;
		try {
			++packetCount;
			// The read still consumes a block, so the stream advances as it would for a normal
			// packet.
			int numBytesRead = sourceStream.read(sourceBuffer, 0, bufferSize);
			// The whole buffer is zeroed, whatever count the read returned.
			for (int i = 0; i < bufferSize; ++i) sourceBuffer[i] = 0;
			
			if (numBytesRead != -1) {
				coder.encodePacket(sourceBuffer, bufG723);
				return bufG723;
			} 
			else {
				SipLogger.debug("G723 End of source Stream reached!");	
			}
		}
		catch (IOException e) {SipLogger.error("G723 IOException", e);
		}
		return encoded;
	}
	

	@Override
	public void setSourceStream(AudioInputStream sourceStream) {
		super.setSourceStream(sourceStream);
		bufferSize = AudioUtil.getPCMBufferSize30ms(sourceStream.getFormat());
		sourceBuffer = new byte [bufferSize];
	}

}
