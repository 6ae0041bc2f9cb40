/*
 * Wraps the shared G.723.1 engine for 30 ms frames, encoding 240 PCM samples into 24 bytes.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

import com.belmevia.codecs.CodecG723_1;

public class G723_1 extends BaseCodec30 {
	@Override
	public int decode(byte[] inputData, int inputLength, short[] pcm) {
		// The engine's result is not read; the method reports the full length of pcm as decoded.
		CodecG723_1.instance().decode(pcm, inputData, (short)0);
		return pcm.length;
	}

	@Override
	public int encode(short[] pcm, byte[] encodedData) {
		CodecG723_1.instance().encode(pcm, encodedData);
		return encodedData.length;
	}

	@Override
	public int getPCMPacketSize() {
		return 240;
	}
	@Override
	public int getEncodedPacketSize(Object...args) {
		return 24;
	}

	
	
	@Override
	public void configure(Object... args) {
	}
}
