package com.belmevia.app.android.friendcaller.globalcallpane;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the ringback tone on the voice-call stream while the called side rings. CallPane starts
 * it on each Ringing status and stops it on any other.
 */
public class RingBackTonePlayer {

	private final ToneGenerator _toneGenerator;
	private boolean _isPlaying = false;

	public RingBackTonePlayer(Context context) {
		// The tone's volume is relative to the stream's current volume.
		_toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
	}

	/**
	 * A repeat start while the tone plays does nothing.
	 */
	public synchronized void start() {
		if(!_isPlaying) {
			_isPlaying = _toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
		}
	}

	public synchronized void stop() {
		if(_isPlaying) {
			_toneGenerator.stopTone();
			_isPlaying = false;
		}
	}
}
