package com.belmevia.lib.android.friendcaller.audio.benchmark;

import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;

/**
 * Told the result of each codec as soon as it is measured.
 */
public interface IIntermediateBenchmarkResult {
	void onResult(CodecType type, double value, boolean isUsable);
}
