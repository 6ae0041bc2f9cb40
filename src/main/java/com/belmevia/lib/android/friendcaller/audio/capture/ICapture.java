/*
 * Sets out the contract for a runnable microphone capture: AudioRecord settings, a
 * start/stop/release/close lifecycle, the capture loop, and an active flag that stopProcessing
 * clears to end that loop.
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import android.media.AudioRecord;

public interface ICapture extends Runnable {

	public boolean 			isInitialized();
	public boolean 			isActive();
	public void 	 		setActive(boolean value);
	
	public AudioRecord 		getRecord();
	public int 				getAudioSource();
	public int 				getBufferSize();
	public int 				getSampleRate();
	public int 				getChannelConfig();
	public int 				getAudioFormat();

	public void 			start();
	public void 			stop();
	public void 			release();
	public void 			close();
	
	public void 			capture();
	public void 			stopProcessing();

}
