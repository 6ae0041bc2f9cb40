/*
 * Camera helpers for the legacy android.hardware.Camera API. They set the preview display
 * orientation, queue preview callback buffers sized from the preview size, open a camera by id,
 * log supported sizes, and convert between Surface rotation constants and degrees. Opening is
 * guarded by a static lock and an in-progress flag, so a concurrent call returns null instead of
 * opening. APIs that older platforms may lack, namely Camera.open(int) and getCameraInfo, are
 * reached by reflection, with fallbacks when they are absent.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import com.belmevia.app.android.friendcaller.backward.video.__Camera;
import com.belmevia.app.android.friendcaller.backward.video.__Display;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CamExtra {

	public static class CamOrientation implements Cloneable {
		/**
		 * Sensor orientation in degrees as reported by the camera info; it stays 0 when that info
		 * is unavailable.
		 */
		public int rotation;
		public boolean isFrontFacing;
	}

	private static Object __lock = new Object();
	private static boolean __isCamOpeningInProgress = false;

	public static void setCameraDisplayOrientation(Activity context, Camera camera) {
		Display display = context.getWindowManager().getDefaultDisplay();
		int rotation = __Display.getRotation(display);
		// Only the default branch exists, so every display rotation sets a camera display
		// orientation of 90 degrees.
		switch (rotation) {
		case Surface.ROTATION_0:
		default:
			__Camera.setDisplayOrientation(camera, 90);
			break;
		}
	}

	public static void appendPreviewBuffers(Camera cam, int count) {
		if (cam == null) {
			Ln.e("fc_video", "* * * Error: CamExtra.appendPreviewBuffers() - cam is null -> no buffer added!");
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		for (int i = 0; i < count; ++i) {
			// The size allows 1.5 bytes per pixel, as a 4:2:0 YUV preview frame needs, so 640x480
			// gives 460800 bytes per buffer.
			int frameSize = (int) (size.width * size.height * (3.0 / 2.0));
			MemoryExtra.ensureFreeSpace(frameSize);
			addCallbackBuffer(cam, new byte[frameSize]);
		}

	}

	public static void addCallbackBuffer(Camera cam, byte[] buffer) {
		__Camera.addCallbackBuffer(cam, buffer);
	}

	public static Camera openCam(int desiredId, Out<Integer> openedId) {
		Camera ret = null;

		// The first block only claims the flag. A caller that finds an open already in progress
		// gets null at once, and its openedId is left untouched.
		synchronized (__lock) {
			if (__isCamOpeningInProgress)
				return ret;

			__isCamOpeningInProgress = true;
		}

		synchronized (__lock) {
			Ln.d("fc_video", "openDefaultCam()....");
			int id = 0;

			// Only the first public open method taking a single int is invoked. Returning from
			// inside the loop still runs the finally block below, which reports the id and clears
			// the flag.
			try {
				// Camera.open(int) is looked up by reflection; older platforms only have Camera.open()
				Method[] methods = Camera.class.getMethods();
				for (Method m : methods) {
					if (!m.getName().equals("open"))
						continue;

					Class<?>[] params = m.getParameterTypes();
					if (params.length != 1)
						continue;

					if (params[0] != int.class)
						continue;

					Ln.d("fc_video", "openDefaultCam().... invoking: open(%d)", desiredId);
					ret = (Camera) m.invoke(null, desiredId);
					Ln.d("fc_video", "openDefaultCam().... invoking: open() - done - opened id: %d", desiredId);
					id = desiredId;
					Ln.d("fc_video", "openDefaultCam().... - done");
					return ret;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on success, on exception and when no open(int) exists. In
				// the last two cases, openedId reports 0.
				if (openedId != null)
					openedId.value = id;

				__isCamOpeningInProgress = false;
			}
			// Reached when no open(int) method exists or invoking it threw, so the no-argument
			// default camera is opened instead.
			ret = Camera.open();
		}
		Ln.d("fc_video", "openDefaultCam().... - done");
		__isCamOpeningInProgress = false;
		return ret;
	}

	public static void logSupportedSizes(List<Camera.Size> sizes) {
		logSupportedSizes("fc_video", sizes);
	}

	public static void logSupportedSizes(String tag, List<Camera.Size> sizes) {
		if (sizes != null) {
			StringBuilder sizesString = new StringBuilder();
			for (Camera.Size curSize : sizes) {
				sizesString.append(curSize.width + "x" + curSize.height + "; ");
			}
			Ln.d(tag, "Supported camera resolutions: " + sizesString.toString());
		} else
			Ln.d(tag, "Supported camera resolutions: null");
	}

	public static int rotationToDegrees(int rotation) {
		int degrees = 0;
		// Any value other than the three listed, including ROTATION_0, maps to 0 degrees.
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

	public static int degreesToRotation(int degrees) {
		int rotation = 0;
		// Only exactly 90, 180 or 270 match, so other angles such as 45 or -90 map to rotation 0.
		switch (degrees) {
		case 90:
			rotation = Surface.ROTATION_90;
			break;
		case 180:
			rotation = Surface.ROTATION_180;
			break;
		case 270:
			rotation = Surface.ROTATION_270;
			break;
		}
		return rotation;
	}

	public static CamOrientation getCameraRotation(Camera cam, int id) {
		Ln.d("fc_video", "getCameraRotation()");
		CamOrientation ret = new CamOrientation();
		try {
			Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			boolean hasMethodInfo = ReflectionExtra.hasMethod(Camera.class, "getCameraInfo");
			// Without getCameraInfo the default orientation is returned: rotation 0, not
			// front-facing.
			if (!hasMethodInfo) {
				Ln.d("fc_video", "CAM orientation (no cam info): 0");
			} else {
				Method getCameraInfoMethod = Camera.class.getMethod("getCameraInfo", int.class, cameraInfoClass);
				Field orientationField = cameraInfoClass.getField("orientation");
				Field facingField = cameraInfoClass.getField("facing");
				// CameraInfo is created by reflection and filled in place by getCameraInfo. Its
				// public orientation and facing fields are then read back as boxed Integers.
				Object cameraInfo = cameraInfoClass.newInstance();
				getCameraInfoMethod.invoke(cam, id, cameraInfo);
				Integer orientation = (Integer) orientationField.get(cameraInfo);
				Integer facing = (Integer) facingField.get(cameraInfo);
				Ln.d("fc_video", "CAM orientation/facing: %d / %d", orientation, facing);

				ret.rotation = orientation;
				ret.isFrontFacing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
