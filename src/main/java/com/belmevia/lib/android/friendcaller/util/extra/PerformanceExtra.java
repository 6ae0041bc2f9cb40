/*
 * Derives media and audio settings from one static processor count. The count starts at 1 and
 * changes only through setCores, so every other method gives single-core answers until setCores
 * has run. The other methods use thresholds of two or four cores to pick thread counts, frame
 * rate, resolutions and an echo-cancellation type. The receive-resolution methods also read the
 * application context's screen size.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.friendcaller.common.Resolution;

public class PerformanceExtra {
	
	/**
	 * Defaults to 1, so before setCores runs, isDualCore is false and the single-core branches
	 * apply.
	 */
	private static int __availableProcessors = 1;
	
	public static boolean isDualCore() {
		return __availableProcessors >= 2;
	}
	
	public static boolean isQuiadCore() {
		return __availableProcessors >= 4;
	}
	
	public static int getCores() {
		return __availableProcessors;
	}
	
	public static void setCores(int cores) {
		__availableProcessors = cores;
	}
	
	public static int getVideoEncodingThreads() {
		// Two encoder threads from 2 cores up. The decode method below needs at least 4 cores, so
		// a 2- or 3-core device gets 2 encode threads and 1 decode thread.
		return __availableProcessors > 1 ? 2 : 1;
	}
	
	public static int getVideoDecodingThreads() {
		return __availableProcessors > 3 ? 2 : 1;
	}
	
	public static boolean forceLowComplexityAudio() {
		return __availableProcessors < 2;
	}
	
	public static boolean useHighAggressionAec() {
		return true;
	}

	public static int getPreferredGroupCallResolutionInPixels() {
		// Returns a pixel count, not dimensions: 160*240 = 38400 on dual core, otherwise 176*144 =
		// 25344.
		return isDualCore() ? (160*240) : (176*144);
	}
	
	public static int getMaxVideoFrameRate() {
		return isDualCore() ? 20 : 8;
	}
	
	public static Resolution getMaxReceiveVideoRes() {
		Context context = FriendCallerApp.getAppContext();
		
		if(DeviceExtra.isXlargeScreen(context)) {
			return isDualCore() ?
					new Resolution(640, 480) :
					new Resolution(240, 160);
		}
		else {
			return isDualCore() ?
					new Resolution(480, 400) :
					new Resolution(240, 160);
		}
	}
	
	/**
	 * Gives the same choices as getMaxReceiveVideoRes as "WxH" text, so both methods must change
	 * together.
	 */
	public static String getMaxReceiveVideoResString() {
		Context context = FriendCallerApp.getAppContext();
		
		if(DeviceExtra.isXlargeScreen(context)) {
			return isDualCore() ? "640x480" : "240x160";
		}
		else {
			return isDualCore() ? "480x400" : "240x160";
		}
	}
	
	public static int getAecType() {
		// Type 0 needs both at least two cores and NEON support; any other device gets 1.
		return isDualCore() && NativeCpuFeatures.instance().isNEON() ? 0 : 1;
	}
	
}
