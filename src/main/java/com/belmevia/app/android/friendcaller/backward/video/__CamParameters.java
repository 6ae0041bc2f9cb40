/*
 * Reads the supported preview frame rates and preview sizes from Camera.Parameters via reflection,
 * with both Method handles resolved once at class load. Each accessor returns null instead of a
 * list when its method was not found or the call failed, so callers must check for null before
 * iterating.
 */
package com.belmevia.app.android.friendcaller.backward.video;

import android.hardware.Camera;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;
import java.util.List;

public class __CamParameters extends BackwardCompatibleClass {
	
	private static Method __getSupportedPreviewFrameRates = null;
	private static Method __getSupportedPreviewSizes = null;
	
	static{
		__getSupportedPreviewFrameRates = initMethod(Camera.Parameters.class, "getSupportedPreviewFrameRates");
		__getSupportedPreviewSizes = initMethod(Camera.Parameters.class, "getSupportedPreviewSizes");
	}
	
	public static List<Integer> getSupportedPreviewFrameRates(Camera.Parameters params){
		List<Integer> res = null;
		try {
			// The cast is unchecked, so the list's element type is not verified here.
			res = (List<Integer>)invokeMethod(__getSupportedPreviewFrameRates, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters params){
		List<Camera.Size> res = null;
		try {
			res = (List<Camera.Size>)invokeMethod(__getSupportedPreviewSizes, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
}
