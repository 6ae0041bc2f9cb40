/*
 * Makes camera calls through reflection on android.hardware.Camera: display orientation, preview
 * callback buffers and the camera count. The three preview-related methods are looked up only when
 * the PreviewCallback interface loads, because setPreviewCallbackWithBuffer takes it as its
 * parameter type. getNumberOfCameras is resolved on its own, so it does not depend on that
 * interface.
 */
package com.belmevia.app.android.friendcaller.backward.video;

import android.hardware.Camera;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __Camera extends BackwardCompatibleClass {
	private static Class __PreviewCallback = null;
	private static Method __setDisplayOrientation = null;
	private static Method __addCallbackBuffer = null;
	private static Method __setPreviewCallbackWithBuffer = null;
	private static Method __getNumberOfCameras = null;
	
	static{
		try {
			__PreviewCallback = Class.forName("android.hardware.Camera$PreviewCallback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(__PreviewCallback != null){
			__setDisplayOrientation = initMethod(Camera.class, "setDisplayOrientation", int.class);
			__addCallbackBuffer = initMethod(Camera.class, "addCallbackBuffer", byte[].class);
			__setPreviewCallbackWithBuffer = initMethod(Camera.class, "setPreviewCallbackWithBuffer", __PreviewCallback);
		}
	
		try {
			// initMethod catches its own failures, so a missing method leaves this handle null
			// instead of throwing.
			__getNumberOfCameras = initMethod(Camera.class, "getNumberOfCameras");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getNumberOfCameras() {
		int result = 0;
		if(__getNumberOfCameras != null){
			// The method is static, so the receiver is null, and a failed call gives 0, the same
			// as having no cameras.
			result = invokeMethodInt(__getNumberOfCameras, null);
		}
		return result;		
	}

	public static void setDisplayOrientation(Camera camera, int degrees){
		invokeMethod(__setDisplayOrientation, camera, degrees);
	}
	
	public static void addCallbackBuffer(Camera camera, byte[] callbackBuffer){
		invokeMethod(__addCallbackBuffer, camera, callbackBuffer);
	}
	
	public static void setPreviewCallbackWithBuffer(Camera camera, Object cb){
		// cb must implement Camera.PreviewCallback, because any other object makes invoke fail,
		// and the failure is only printed.
		invokeMethod(__setPreviewCallbackWithBuffer, camera, cb);
	}
	
}
