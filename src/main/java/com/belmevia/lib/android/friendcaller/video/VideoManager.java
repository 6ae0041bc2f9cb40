/*
 * Decides whether video can be used. At class load, it requires an SDK level of at least Froyo, a
 * loaded native video library and the GLES20 class, and any Throwable means no video.
 * isVideoPossible also requires that the remote control data does not mark video as unsupported,
 * while isVideoAvailable instead respects the forceVideoOff flag.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.os.Build;

import com.belmevia.lib.android.friendcaller.remotecontrol.RemoteControl;
import com.belmevia.lib.android.friendcaller.remotecontrol.VideoSupport;
import com.belmevia.lib.android.nativevideo.NativeVideo;

public class VideoManager {
	private static boolean __isVideoPossible = false;
	private static boolean __forceVideoOff = false;
	
	static {
		try {
			__isVideoPossible = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO 		&& 
													NativeVideo.instance().isSuccessfullyLoaded() 	&&
													Class.forName("android.opengl.GLES20") != null;
		} catch (Throwable e) {
			__isVideoPossible = false;
		}
	}
	
	public static boolean isVideoPossible() {
		return 	__isVideoPossible 																								&& 
						RemoteControl.instance().getData().videoSupport != VideoSupport.Unsupported;
	}
	
	public static boolean isVideoAvailable() {
		return !__forceVideoOff && __isVideoPossible;
	}
	
	public static void forceVideoOff(boolean value) {
		__forceVideoOff = value;
	}
}
