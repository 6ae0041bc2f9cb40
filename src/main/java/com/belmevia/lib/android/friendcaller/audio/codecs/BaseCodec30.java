/*
 * Fixes the frame duration at 30 ms for every codec extending it.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

public abstract class BaseCodec30 implements ICodec {
	public int getFrameLengthInMs() {
		return 30;
	}
}
