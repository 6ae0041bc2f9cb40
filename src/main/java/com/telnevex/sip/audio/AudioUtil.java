package com.telnevex.sip.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Audio formats and packet sizes of the desktop audio lines: signed 16-bit little-endian mono PCM.
 */
public class AudioUtil {

	public static AudioFormat getPCMFormat8000() {
		return new AudioFormat(8000f, 16, 1, true, false);
	}

	public static AudioFormat getPCMFormat44100() {
		return new AudioFormat(44100f, 16, 1, true, false);
	}

	/**
	 * Bytes of 20 ms in the format, e.g. 320 for 8 kHz 16-bit mono.
	 */
	public static int getPCMBufferSize(AudioFormat format) {
		return (int)(format.getSampleRate() / 50) * format.getFrameSize();
	}

	/**
	 * True if every 16-bit little-endian sample lies within ±range.
	 */
	public static boolean checkSilence(byte[] data, int range) {
		for (int i = 0; i + 1 < data.length; i += 2) {
			final int sample = (short)((data[i] & 0xFF) | (data[i + 1] << 8));
			if (Math.abs(sample) > range)
				return false;
		}
		return true;
	}
}
