/*
 * Contract for measuring playback delay and deciding which incoming packets to drop.
 */
package com.belmevia.lib.android.friendcaller.audio.cybernetics;

public interface IDelayCybernetics {
	public long getDelay();
	public void updateDelay();
	public void start();
	public void stop();
	boolean shouldDropPacket(byte[] packet);
}
