/*
 * Contract for frame codecs: each call encodes or decodes one packet, sized by the packet-size
 * methods.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

public interface ICodec {
	int decode(byte[] inputData, int inputLength, short[] pcm);
	int encode(short[] pcm, byte[] encodedData);

	int getPCMPacketSize();
	int getEncodedPacketSize(Object...args);

	int getFrameLengthInMs();
	
	void configure(Object...args);
}
