/*
 * Fixes the frame duration at 20 ms for every codec extending it.
 */
package com.belmevia.lib.android.friendcaller.audio.codecs;

public abstract class BaseCodec20 implements ICodec{
	public int getFrameLengthInMs() {
		return 20;
	}
}
