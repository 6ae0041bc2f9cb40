package com.belmevia.lib.android.friendcaller.audio.codecs;

/**
 * G.711 companding (ITU-T): 16-bit linear PCM to and from u-law and A-law, one byte per sample.
 */
public class G711 {
	private static final int 	__uBias 	= 0x84;
	private static final int 	__uClip 	= 8159;
	
	/**
	 * Upper ends of the eight segments: 14-bit magnitudes for u-law, 13-bit for A-law.
	 */
	private static final int[] 	__uEnd 		= {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
	private static final int[] 	__aEnd 		= {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

	public static short[] ulaw2linear(byte[] ulaw) {
		final short[] pcm = new short[ulaw.length];
		for(int i = 0; i < ulaw.length; i++) {
			pcm[i] = ulaw2linear(ulaw[i]);
		}
		return pcm;
	}

	public static short[] alaw2linear(byte[] alaw) {
		final short[] pcm = new short[alaw.length];
		for(int i = 0; i < alaw.length; i++) {
			pcm[i] = alaw2linear(alaw[i]);
		}
		return pcm;
	}

	/**
	 * Encodes the first n samples.
	 */
	public static byte[] linear2ulaw(short[] pcm, int n) {
		final byte[] ulaw = new byte[n];
		for(int i = 0; i < n; i++) {
			ulaw[i] = linear2ulaw(pcm[i]);
		}
		return ulaw;
	}

	public static byte[] linear2alaw(short[] pcm, int n) {
		final byte[] alaw = new byte[n];
		for(int i = 0; i < n; i++) {
			alaw[i] = linear2alaw(pcm[i]);
		}
		return alaw;
	}

	/**
	 * The bytes are sent inverted, so a zero sample becomes 0xFF.
	 */
	private static byte linear2ulaw(short sample) {
		int pcm = sample >> 2;
		int mask;
		if(pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		if(pcm > __uClip) {
			pcm = __uClip;
		}
		pcm += (__uBias >> 2);

		final int seg = segment(pcm, __uEnd);
		if(seg >= 8) {
			return (byte)(0x7F ^ mask);
		}
		final int ulaw = (seg << 4) | ((pcm >> (seg + 1)) & 0x0F);
		return (byte)(ulaw ^ mask);
	}

	private static short ulaw2linear(byte ulaw) {
		final int u = ~ulaw & 0xFF;
		int t = ((u & 0x0F) << 3) + __uBias;
		t <<= (u & 0x70) >> 4;
		return (short)((u & 0x80) != 0 ? (__uBias - t) : (t - __uBias));
	}

	/**
	 * Even bits are inverted (0x55), so a zero sample becomes 0xD5.
	 */
	private static byte linear2alaw(short sample) {
		int pcm = sample >> 3;
		int mask;
		if(pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}

		final int seg = segment(pcm, __aEnd);
		if(seg >= 8) {
			return (byte)(0x7F ^ mask);
		}
		int alaw = seg << 4;
		if(seg < 2) {
			alaw |= (pcm >> 1) & 0x0F;
		} else {
			alaw |= (pcm >> seg) & 0x0F;
		}
		return (byte)(alaw ^ mask);
	}

	private static short alaw2linear(byte alaw) {
		final int a = (alaw & 0xFF) ^ 0x55;
		int t = (a & 0x0F) << 4;
		final int seg = (a & 0x70) >> 4;
		if(seg == 0) {
			t += 8;
		} else {
			t += 0x108;
			t <<= seg - 1;
		}
		return (short)((a & 0x80) != 0 ? t : -t);
	}

	private static int segment(int value, int[] ends) {
		for(int i = 0; i < ends.length; i++) {
			if(value <= ends[i]) {
				return i;
			}
		}
		return ends.length;
	}
}
