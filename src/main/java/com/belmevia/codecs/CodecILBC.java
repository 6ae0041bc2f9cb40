package com.belmevia.codecs;

/**
 * iLBC, 20 ms mode: 160 samples to one 38-byte frame and back, in the native codec library.
 * The library is loaded by NativeCodecs, which tolerates its absence; the native methods then
 * throw UnsatisfiedLinkError.
 */
public class CodecILBC {
	private static CodecILBC __instance = new CodecILBC();
	
	public static CodecILBC instance() {
		return __instance;
	}
	
	private CodecILBC() {
		NativeCodecs.instance();
	}

	public native int encode(short[] pcm, byte[] encoded);
	public native int decode(byte[] encoded, short[] pcm);
}
