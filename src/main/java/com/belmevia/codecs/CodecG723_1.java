package com.belmevia.codecs;

/**
 * G.723.1 at 6.3 kbit/s: 240 samples (30 ms) to one 24-byte frame and back, in the native codec
 * library. The library is loaded by NativeCodecs, which tolerates its absence; the native methods
 * then throw UnsatisfiedLinkError.
 */
public class CodecG723_1 {
	private static CodecG723_1 __instance = new CodecG723_1();
	
	public static CodecG723_1 instance() {
		return __instance;
	}
	
	private CodecG723_1() {
		NativeCodecs.instance();
	}

	public native int encode(short[] pcm, byte[] encoded);
	/**
	 * crc flags a damaged frame, which the decoder then conceals.
	 */
	public native int decode(short[] pcm, byte[] encoded, short crc);
}
