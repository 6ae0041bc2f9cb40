/*
 * Native RTP counts as available only when the compile-time flag is on, the JNI library reports it
 * is loaded and it is allowed at runtime, which it is by default.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.nativertp.jni.RtpJNI;

public class NativeRtpManager
{
	public static boolean isNativeRtpAvailable(){
		return CompileTimeCondition.ENABLE_NATIVE_RTP == true && RtpJNI.isLoaded() && _isNativeAllowed;
	}
	
	public static void setNativeAllowed(boolean value){
		_isNativeAllowed = value;
	}
	
	private static boolean _isNativeAllowed = true;
}
