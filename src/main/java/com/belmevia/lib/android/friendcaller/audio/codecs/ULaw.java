/*
 * Converts 20 ms frames between 16-bit PCM and G.711 u-law through the G711 helper, writing into
 * arrays the caller supplies. 160 samples per 20 ms means 8000 samples per second.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

public class ULaw extends BaseCodec20 {
	@Override
	public int decode(byte[] inputData, int inputLength, short[] pcm) {
		final short[] decoded = G711.ulaw2linear(inputData);
		if(decoded.length != pcm.length){
			throw new IllegalArgumentException();
		}
		System.arraycopy(decoded, 0, pcm, 0, decoded.length);
		return pcm.length;
	}

	@Override
	public int encode(short[] pcm, byte[] encodedData) {
		final byte[] encoded = G711.linear2ulaw(pcm, pcm.length);
		// If the encoded output length differs from encodedData, this throws before anything is
		// copied.
		if(encoded.length != encodedData.length){
			throw new IllegalArgumentException();
		}
		System.arraycopy(encoded, 0, encodedData, 0, encoded.length);
		return encodedData.length;
	}

	@Override
	public int getPCMPacketSize() {
		return 160;
	}
	@Override
	public int getEncodedPacketSize(Object...args) {
		return 160;
	}
	
	@Override
	public void configure(Object... args) {
	}	
}
