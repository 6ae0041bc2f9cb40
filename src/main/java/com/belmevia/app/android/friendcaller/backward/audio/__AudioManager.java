/*
 * Asks an AudioManager whether a wired headset is plugged in, calling isWiredHeadsetOn by
 * reflection.
 */
package com.belmevia.app.android.friendcaller.backward.audio;

import android.media.AudioManager;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __AudioManager extends BackwardCompatibleClass {
	private static Method __isWiredHeadsetOn = null;

	static{
		__isWiredHeadsetOn = initMethod(AudioManager.class, "isWiredHeadsetOn");
	}
	
	public static boolean isWiredHeadsetOn(AudioManager manager) {
		// Gives false when the method is missing or the call fails, so callers cannot tell that
		// apart from no headset.
		return invokeMethodBoolean(__isWiredHeadsetOn, manager);
	}

}
