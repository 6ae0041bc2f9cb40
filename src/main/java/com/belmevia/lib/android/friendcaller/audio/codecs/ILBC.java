/*
 * Wraps the shared iLBC engine for 20 ms frames, with 160 samples per 38-byte packet.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import com.belmevia.codecs.CodecILBC;

public class ILBC extends BaseCodec20 {
	@Override
	public int decode(byte[] inputData, int inputLength, short[] pcm) {
		// The engine's result is not read; the method reports the full length of pcm as decoded.
		CodecILBC.instance().decode(inputData, pcm);
		return pcm.length;
	}

	@Override
	public int encode(short[] pcm, byte[] encodedData) {
		CodecILBC.instance().encode(pcm, encodedData);
		return encodedData.length;
	}

	@Override
	public int getPCMPacketSize() {
		return 160;
	}
	@Override
	public int getEncodedPacketSize(Object...args) {
		return 38;
	}
	
	@Override
	public void configure(Object... args) {
	}	
}
