package com.belmevia.enhance;

import android.util.Log;

/**
 * Echo cancellation and echo delay estimation in the native library "native_enhance". Loading
 * tolerates its absence; the native methods then throw UnsatisfiedLinkError.
 */
public class EchoCancellation {
	private static EchoCancellation __instance = new EchoCancellation();

	public static EchoCancellation instance() {
		return __instance;
	}

	private EchoCancellation() {
		try {
			System.loadLibrary("native_enhance");
		} catch (Throwable t) {
			Log.e("fc_tmp", "* * * EchoCancellation - Loading library failed!");
			t.printStackTrace();
		}
	}

	/**
	 * Frames of frameSamples samples, an echo tail of tailMs milliseconds.
	 */
	public native int init(int frameSamples, int tailMs);
	public native int initEchoDelay(int sizeInSamples);
	/**
	 * Delay in samples of the played frame's echo in the recorded one.
	 */
	public native int getEchoDelay(short[] record, short[] play);
}
