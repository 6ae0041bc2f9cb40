package com.belmevia.codecs;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Speex narrowband, 160 samples (20 ms at 8 kHz) a frame. The native codec library can't be had
 * here, so the coding is handed on to JSpeex. Encoder and decoder keep their own state and locks,
 * so capture and play can run at once.
 */
public class CodecSpeex {
	private static final int 	__narrowband 	= 0;
	private static final int 	__sampleRate 	= 8000;
	private static final int 	__frameSize 	= 160;
	
	private static CodecSpeex __instance = new CodecSpeex();
	
	public static CodecSpeex instance() {
		return __instance;
	}

	private final SpeexEncoder 	_encoder 	= new SpeexEncoder();
	private final SpeexDecoder 	_decoder 	= new SpeexDecoder();
	private final short[] 		_linIn 		= new short[__frameSize];
	private final short[] 		_linOut 	= new short[__frameSize];
	private final byte[] 		_encoded 	= new byte[__frameSize];

	private CodecSpeex() {
		_encoder.init(__narrowband, 8, __sampleRate, 1);
		_decoder.init(__narrowband, __sampleRate, 1, true);
	}

	public void setQuality(int quality) {
		synchronized(_encoder) {
			_encoder.getEncoder().setQuality(quality);
		}
	}

	/**
	 * Encodes one frame; returns the encoded length.
	 */
	public int encode(short[] pcm, byte[] encoded) {
		synchronized(_encoder) {
			_encoder.processData(pcm, 0, __frameSize);
			return _encoder.getProcessedData(encoded, 0);
		}
	}

	/**
	 * Decodes len bytes; returns the number of decoded samples, or -1 for a corrupt packet.
	 */
	public int decode(byte[] encoded, int len, short[] pcm) {
		synchronized(_decoder) {
			try {
				_decoder.processData(encoded, 0, len);
			} catch (StreamCorruptedException | RuntimeException e) {
				// a damaged packet: JSpeex may also run past its end
				e.printStackTrace();
				return -1;
			}
			return _decoder.getProcessedData(pcm, 0);
		}
	}

	/**
	 * As encode, from one frame of 16-bit samples in lin (in its byte order) into out.
	 */
	public int fastEncode(ByteBuffer lin, ByteBuffer out) {
		synchronized(_encoder) {
			lin.asShortBuffer().get(_linIn);
			final int len = encode(_linIn, _encoded);
			out.put(_encoded, 0, len);
			return len;
		}
	}

	/**
	 * As decode, from len bytes of in into lin as 16-bit samples (in its byte order).
	 */
	public int fastDecode(ByteBuffer in, int len, ByteBuffer lin) {
		synchronized(_decoder) {
			final byte[] encoded = new byte[len];
			in.get(encoded);
			final int samples = decode(encoded, len, _linOut);
			if(samples > 0) {
				final ShortBuffer out = lin.asShortBuffer();
				out.put(_linOut, 0, samples);
			}
			return samples;
		}
	}
}
