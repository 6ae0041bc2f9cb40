/*
 * Wraps the shared GSM 06.10 engine for 20 ms frames of 160 samples, each packed into 33 bytes.
 * Unlike the G.711 classes, it returns the engine's own counts.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import com.belmevia.codecs.CodecGSM;

public class GSM extends BaseCodec20 {
	@Override
	public int decode(byte[] inputData, int inputLength, short[] pcm) {
		return CodecGSM.instance().decode(inputData, pcm);
	}

	@Override
	public int encode(short[] pcm, byte[] encodedData) {
		return CodecGSM.instance().encode(pcm, encodedData);
	}

	@Override
	public int getEncodedPacketSize(Object...args) {
		return 33;
	}

	@Override
	public int getPCMPacketSize() {
		return 160;
	}
	@Override
	public void configure(Object... args) {
	}	
	
}
