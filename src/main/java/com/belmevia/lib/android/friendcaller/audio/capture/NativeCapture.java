/*
 * Captures audio through the native AudioJNI layer instead of an AudioRecord. run() gives each run
 * a new id, starts native capture with it, then loops: it reads a PCM packet, encodes it with the
 * codec built from the codec type, and sends it on the RTP session until _isActive becomes false.
 * During the loop it updates AEC aggression from speakerphone or screen size, and passes the
 * native AEC quality to AudioQualityProvider. The finally block stops native capture with the same
 * id. run() sets the flag to true at its start, so a stopProcessing call made before that point is
 * overwritten.
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;
import com.belmevia.lib.android.friendcaller.dataprocessing.call.AudioQualityProvider;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;

public class NativeCapture extends Capture {
	
	/**
	 * Incremented on each run. The native start and stop calls of a run both use the value taken for that run.
	 */
	private static long __id = 0;
	private final ICodec 			_codec;
	private volatile boolean 		_isActive = false;
	/**
	 * The last AEC quality read from native code. It is compared on each pass to detect changes.
	 */
	private int 					_aecQuality = 1;
	
	public NativeCapture(RTPSession rtpSession, CodecType codecType, Object...args) {
		super();
		_codec = codecType.createCodecForSession(args);
		setRtpSession(rtpSession);
	}

	
	@Override
	public void run() {
		SipLogger.debug("Capture (native) using: " + _codec.getClass().getSimpleName());
		short[] data;
		short[] silence_data;
		byte[] capData;
		// Seeded with the current counter, so the finally block has an id even if an exception
		// comes before the increment. In that case the previous run's id is passed to stop.
		long id = __id;

		try {
			_isActive = true;
			data = new short[_codec.getPCMPacketSize()];
			silence_data = new short[_codec.getPCMPacketSize()];
			capData = new byte[_codec.getEncodedPacketSize()];
				
			boolean enableAudioRecording = PreferenceExtra.getBoolean(FriendCallerApp.getAppContext(), FriendCallerApp.getAppContext().getString(R.string.key_recordAudio), false);
			
			// Native recording is on only when both the preference (default false) and the
			// compile-time flag allow it.
			enableAudioRecording &= CompileTimeCondition.ENABLE_NATIVE_AUDIO_RECORDING;
			
			log("[Set] enable audio recording: " + enableAudioRecording);			
			// Pre-increment, so the first run uses id 1, the next 2, and so on.
			id = ++__id;
			AudioJNI.instance().enableAudioRecording(enableAudioRecording ? 1 : 0);
			AudioJNI.instance().start(id, false, false);
			
			final int aecType = PerformanceExtra.getAecType();
			Ln.x("fc_native", "AEC TYPE: %d, Cores: %d", aecType, PerformanceExtra.getCores());
			setGlobalSilence(false);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			AudioManager am = (AudioManager)FriendCallerApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
			final boolean isXlarge = DeviceExtra.isXlargeScreen(FriendCallerApp.getAppContext());
			
			int loopNumber = 0;
			
			while(_isActive) {	
				// Fills data with one codec packet of samples.
				AudioJNI.instance().readShorts(data, data.length);				
				// Rechecked on passes 0, 20, 40 and so on: aggressive AEC is on for extra-large
				// screens or while the speakerphone is on.
				if (loopNumber % 20 == 0) {
					final boolean highAggressionAec = (isXlarge || am.isSpeakerphoneOn()) ? true : false;
					AudioJNI.instance().setHighAggressionAec(highAggressionAec);
				}
				handleAudioQualtity(loopNumber);
				
				short[] dataToUse = null;
				
				// Global silence sends an encoded zero frame in place of the microphone data.
				if (isGlobalSilence() == true) dataToUse = silence_data;
				else dataToUse = data;
				
				//encode - sync		
				int encBytes = _codec.encode(dataToUse, capData);
				// A negative result is logged and that packet is dropped, while the loop goes on.
				if (encBytes >= 0) {
					getRtpSession().sendRTPPacket(capData, encBytes);    
				} else  {
					Ln.e("fc_audio", "* * * * Error: NativeCapture - encoded returned: %d", encBytes);
				}
				
				++loopNumber;
			}
			
		} finally {
			try {
				AudioJNI.instance().stop(id);	
				setGlobalSilence(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even if the native stop threw.
			_isActive = false;
		}
		log("done.");
	}
	
	private void handleAudioQualtity(int loopNumber) {
		int newAecQuality = AudioJNI.instance().getAecQuality();
		
		// Reports when the quality changes, and also every 500 passes. Pass 0 always reports.
		// While a headset is plugged in only the log line is written, and the stored value is
		// updated either way.
		if (newAecQuality != _aecQuality || loopNumber % 500 == 0) {
			boolean headsetPlugged = AudioExtra.isHeadsetPlugged(FriendCallerApp.getAppContext());
			if (!headsetPlugged) AudioQualityProvider.instance().setQuality(newAecQuality, true);
			Ln.d("fc_audio", "AudioQuality: %d", newAecQuality);
		}
		
		_aecQuality = newAecQuality;
	}
	
	private void handleSpecialDevice() {
		if (Build.MANUFACTURER.equals("motorola") 
				&& Build.MODEL.equals("MZ601")) {
		}
		AudioJNI.instance().setAecType(0);		
	}
	
	@Override
	public void stopProcessing() {
		log("stopProcessing()");
		setActive(false);
	}


	/**
	 * Not an override. It writes the volatile flag polled by run(), so it can stop the loop from
	 * another thread.
	 */
	public void setActive(boolean value) {
		_isActive = value;
	}
	
	private void log(String msg) {
		Ln.d("fc_audio", msg );
	}
}
