package com.belmevia.codecs;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

import java.util.Arrays;

/**
 * GSM 06.10 full rate: 160 samples (20 ms at 8 kHz) to one 33-byte frame and back. The native
 * codec library can't be had here, so the coding is handed on to Tritonus' Java GSM coder.
 * Encoder and decoder keep their own state and locks, so capture and play can run at once.
 */
public class CodecGSM {
	private static CodecGSM __instance = new CodecGSM();
	
	public static CodecGSM instance() {
		return __instance;
	}

	private final Encoder 		_encoder 	= new Encoder();
	private final GSMDecoder 	_decoder 	= new GSMDecoder();
	/**
	 * One decoded frame as 16-bit little-endian PCM.
	 */
	private final byte[] 		_decoded 	= new byte[320];
	
	private CodecGSM() {
	}

	/**
	 * Returns the encoded length, 33.
	 */
	public int encode(short[] pcm, byte[] encoded) {
		synchronized(_encoder) {
			_encoder.encode(pcm, encoded);
		}
		return 33;
	}

	/**
	 * Returns the number of decoded samples, 160, or 0 for a frame that is short or no GSM frame;
	 * pcm is then silence.
	 */
	public int decode(byte[] encoded, short[] pcm) {
		synchronized(_decoder) {
			boolean isFrame = encoded.length >= 33;
			try {
				if (isFrame)
					_decoder.decode(encoded, 0, _decoded, 0, false);
			} catch (InvalidGSMFrameException e) {
				isFrame = false;
			}
			if (!isFrame) {
				Arrays.fill(pcm, (short)0);
				return 0;
			}
			for(int i = 0; i < 160; i++) {
				pcm[i] = (short)((_decoded[2 * i] & 0xFF) | (_decoded[2 * i + 1] << 8));
			}
		}
		return 160;
	}
}
