/*
 * Stand-in for LG's second-camera library: it is not present on this device.
 */
package com.lge.secondcamera;

import android.hardware.Camera;

public class DualCamera {

	private static final DualCamera __instance = new DualCamera();

	public static DualCamera instance() {
		return __instance;
	}

	public boolean isSuccessfullyLoaded() {
		return false;
	}

	public Camera open(int cameraId) {
		throw new RuntimeException("LG DualCamera is not present on this device");
	}
}
