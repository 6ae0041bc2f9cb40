package com.belmevia.stub.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's MediaRecorder, where Robolectric's shadow only keeps the settings: what the phone's
 * microphone took in while recording (silence, 16-bit samples at the sampling rate set) is written
 * to the output file when the recording stops. No encoder runs; the file holds the plain samples.
 */
@Implements(MediaRecorder.class)
public class PhoneShadowMediaRecorder extends ShadowMediaRecorder {

	private long _started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		_started = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
		long samples = (System.currentTimeMillis() - _started) * rate / 1000;
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(new byte[(int) (2 * samples * Math.max(1, getAudioChannels()))]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
