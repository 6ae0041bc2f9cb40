/*
 * Wraps the platform AudioManager to read and change speakerphone state, raise the voice-call
 * stream to its maximum, and detect headsets. Every call fetches the audio service afresh from the
 * given Context, so no state is kept here. Wired-headset detection picks a code path by API level.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.belmevia.app.android.friendcaller.backward.audio.__AudioManager;

public class AudioExtra {
	public static void setSpeakerPhoneOn(Context context, boolean speakerPhoneOn) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(speakerPhoneOn);
	}

	public static boolean isSpeakerPhoneOn(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.isSpeakerphoneOn();
	}

	public static boolean toggleSpeakerPhone(Context context) {
		boolean oldValue = isSpeakerPhoneOn(context);
		// Read-then-write, so the new state is the inverse of the current state, and that new
		// state is returned.
		boolean newOn = !oldValue;
		setSpeakerPhoneOn(context, newOn);
		return newOn;
	}
	
	public static void maximizeVoiceCallVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The last argument, 0, passes no flags, so no volume UI or sound accompanies the change.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
	}
	
	
	
	
	public static boolean isWiredHeadsetOn(Context context){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return isWiredHeadsetOn(audioManager);
	}
	
	public static boolean isWiredHeadsetOn(AudioManager audioManager){
		boolean wired = false;
		// Below Eclair the routing bitmask for the current mode is tested for the headset route
		// bit. From Eclair on, the check is delegated to the __AudioManager helper.
		if(DeviceExtra.getApiLevel() < Build.VERSION_CODES.ECLAIR) {
			int routing = audioManager.getRouting(audioManager.getMode());
			wired = (routing & AudioManager.ROUTE_HEADSET) == AudioManager.ROUTE_HEADSET;
		}
		else {
			wired = __AudioManager.isWiredHeadsetOn(audioManager);
		}
		return wired;
	}

	public static boolean isHeadsetPlugged(Context context){
		boolean plugged = false;
		try {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// A Bluetooth A2DP connection also counts as a plugged headset. Any exception, such as
			// a missing audio service, leaves the result false.
			plugged = isWiredHeadsetOn(audioManager) || audioManager.isBluetoothA2dpOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return plugged;
	}
}
