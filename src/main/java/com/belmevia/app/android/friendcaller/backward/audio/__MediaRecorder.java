/*
 * Sets a MediaRecorder's audio sampling rate through reflection, with setAudioSamplingRate(int)
 * looked up once when the class loads.
 */
package com.belmevia.app.android.friendcaller.backward.audio;

import android.media.MediaRecorder;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __MediaRecorder extends BackwardCompatibleClass {
	private static Method __setAudioSamplingRate = null;
	
	static {
		__setAudioSamplingRate = initMethod(MediaRecorder.class, "setAudioSamplingRate", int.class);
	}

	public static void setAudioSamplingRate(MediaRecorder recorder, int sampleRate){
		// If the method was not found or the call fails, nothing happens, and the caller gets no
		// error back.
		invokeMethod(__setAudioSamplingRate, recorder, sampleRate);
	}
	

}
