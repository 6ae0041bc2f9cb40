/*
 * Wraps one android.hardware.Camera in a shared, observable instance: opens it on a worker thread,
 * picks a preview frame rate and a default preview size, and keeps the display orientation in step
 * with device rotation. Most methods synchronize on the instance, and the worker threads for init,
 * threaded stop and threaded release lock it as well, so camera calls never overlap. The usual
 * order is init, then preview display, buffer callback and buffers, then switchToDefaultResolution
 * and startPreview, and stopPreview and release at the end. Orientation is read once from the
 * camera, cached, and shifted by a quarter-turn offset that is persisted in preferences.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.telnevex.util.LOG;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.backward.video.__CamParameters;
import com.belmevia.app.android.friendcaller.backward.video.__Camera;
import com.belmevia.app.android.friendcaller.backward.video.__Display;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.remotecontrol.RemoteControl;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra.CamOrientation;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

/**
 * Observers are notified after every open attempt in initCam, whether or not a camera was
 * obtained, so they should check isOpened.
 */
public class GlobalCam extends Observable {

	/**
	 * Called on init's worker thread. The camera is null when the state is Error, and the state
	 * stays None if opening threw before it was set.
	 */
	public static interface OnInitializationListener {
		void onGlobalCamInitialized(Camera cam, GlobalCamState state);
	}

	public enum GlobalCamState {
		None, 
		Error,
		Initilized
	}

	public static GlobalCam instance() {
		return __instance;
	}

	/**
	 * Built by CamFactory when the class loads; instance() returns this field.
	 */
	public static GlobalCam __instance = CamFactory.create();

	private Camera _cam;
	private int _id = -1;
	private boolean _isReleased = false;
	private boolean _isOpened = false;
	private boolean _isPreviewRunning = false;
	/**
	 * Cached indexes into getSupportedSizes; -1 means not yet computed. initCam resets both
	 * because each camera has its own size list.
	 */
	private int _defaultResolutionIdx = -1;
	private int _defaultGroupCallResolutionIdx = -1;
	/**
	 * Id reported by the last open. It survives release and is cleared only by reset().
	 */
	private int _lastOpenedId = -1;
	/**
	 * Held weakly so this cache does not keep the callback alive. It is registered again after a
	 * resolution or rotation change, because both stop the preview.
	 */
	private WeakReference<Camera.PreviewCallback> _previewCallback = new WeakReference<PreviewCallback>(null);
	/**
	 * Cached camera orientation with the offset already added; null makes getRotation query the
	 * camera again.
	 */
	private CamOrientation _orientation = null;
	private final Resolution _resolution = new Resolution();
	/**
	 * Rotation code from CamExtra.degreesToRotation, or -1 when no camera orientation is known.
	 */
	private int _camToSurfaceRotation = -1;
	/**
	 * Extra rotation in quarter turns added to the camera's own orientation, kept modulo 4.
	 */
	private int _rotationOffset = 0;
	/**
	 * Set on each open; while it is true, getSupportedSizes reads the list from the camera again.
	 */
	private boolean _areSupportedSizesDirty = true;
	private List<Camera.Size> _supportedSizes = null;
	private final StopPerview _stopPreviewRunnable = new StopPerview();
	private final ReleaseCam _releaseCamRunnable = new ReleaseCam();
	/**
	 * True while a stop runs, so that a second stopPreview call returns at once instead of
	 * starting another stop.
	 */
	private final SimpleLock _previewStopLock = new SimpleLock();

	public GlobalCam() {
		_rotationOffset = GlobalPrefs.instance().getInt("key_viewvideo_call_cam_rotation", 0);
		_rotationOffset = _rotationOffset % 4;
	}

	/**
	 * When a camera is already open, this only re-applies rotation and returns false. Otherwise it
	 * opens on a new thread, returns true at once, and reports the outcome only through the
	 * listener.
	 */
	public synchronized boolean init(final OnInitializationListener listener, final int camId, final int rotation) {
		Ln.d("fc_globalcam", "--- GlobalCam.init() - Cam: : %d", camId);
		boolean result = false;
		
		try {
			if(_isOpened) {
				adjustRotation(rotation);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		new Thread() {
			public void run() {
				// The worker waits for this monitor, so it cannot start before the caller of init
				// leaves the synchronized method.
				synchronized (GlobalCam.this) {
					GlobalCamState state = GlobalCamState.None;
					try {
						// Cleared so that getRotation reads the orientation of the newly opened
						// camera rather than the previous one.
						_orientation = null;
						initCam(camId);
						adjustRotation(rotation);
						state = _cam != null ? GlobalCamState.Initilized : GlobalCamState.Error;
						Ln.d("fc_globalcam", "--- GlobalCam.init() - done: " + state);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						// In finally, so the listener is told even when opening or rotation
						// throws.
						if(listener != null) {
							listener.onGlobalCamInitialized(_cam, state);
						}
					}
				}
			}
		}.start();

		result = true;
		return result;
	}

	/**
	 * Opens the cam with the given id. 
	 * Id should not be negative but the method will still work.
	 * When the id is negative, a default id will be used.
	 * <br>
	 * If another cam is open, it will be released/closed.
	 * 
	 * @param desiredId
	 */
	private synchronized void initCam(int desiredId) {
		Ln.d("fc_globalcam", "----- initCam() - id: %d", desiredId);

		// Negative ids fall back to getDefaultCamId, which is 1 on devices with more than one
		// camera.
		if(desiredId < 0) {
			desiredId = getDefaultCamId();
			Ln.d("fc_globalcam", "----- initCam() - id is negative -> using default id: %d", desiredId);
		}

		try {
			// Only one camera can be held, so the current one is released synchronously before
			// opening another.
			if(_isOpened) {
				Ln.d("fc_globalcam", "----- openDefaultCam() - is already opened -> auto release first...");
				release(false);
				Ln.d("fc_globalcam", "----- openDefaultCam() - is already opened -> auto release first... - done");
				_cam = null;
				_isOpened = false;
			}

			Out<Integer> openedId = new Out<Integer>();

			_defaultResolutionIdx = -1;
			_defaultGroupCallResolutionIdx = -1;
			_cam = openCam(desiredId, openedId);
			_id = openedId.value;
			Ln.d("fc_globalcam", "----- openDefaultCam() - opened default cam: %d -- %s", _id, _cam);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Open state comes from the handle alone, so a failed open leaves _isOpened false and
			// initFrameRate does nothing.
			_isOpened = _cam != null;
			try {
				initFrameRate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// setChanged is needed, or Observable's notifyObservers skips the observers.
			setChanged();
			notifyObservers();
			LOG.d("fc_globalcam", "----- openDefaultCam() = done: " + _isOpened);
		}
	}

	/**
	 * Returns 1 when there are two or more cameras and 0 otherwise; if the count cannot be read it
	 * assumes 1.
	 */
	public int getDefaultCamId() {
		int result = 0;
		
		try {
			int numCams = __Camera.getNumberOfCameras();
			result = (numCams > 1) ? 1 : 0;
			Ln.d("fc_globalcam", "----- getDefaultCamId() - %d", result);
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		}

		return result;
	}

	/**
	 * The loop keeps the largest rate not above 20; if that is below 20, the highest supported
	 * rate is used instead. The net effect is 20 if supported, else the maximum: [15, 24, 30]
	 * gives 15 and then 30, [15, 20] gives 20, [25, 30] gives 0 and then 30.
	 */
	private synchronized int initFrameRate() {
		Ln.d("fc_globalcam", "----- initFrameRate()");
		int result = 0;
		if(_cam != null && _isOpened) {
			Camera.Parameters p = _cam.getParameters();
			List<Integer> supportedFrameRates = __CamParameters.getSupportedPreviewFrameRates(p);
			if(supportedFrameRates != null) {
				// Sorts the list from the parameters in place, ascending, so the loop can stop at
				// the first rate above 20.
				Collections.sort(supportedFrameRates);
				result = 0;
				for(Integer cur : supportedFrameRates) {
					if(cur > 20)
						break;

					result = cur;
				}

				if(result < 20 && supportedFrameRates.size() > 0) {
					result = supportedFrameRates.get(supportedFrameRates.size()-1);
				}

				if(result > 0) {
					p.setPreviewFrameRate(result);
					_cam.setParameters(p);
					Ln.d("fc_globalcam", "------ Set FPS: %d", result);
				}			
			}
		}

		return result;
	}

	/**
	 * Marks the size cache dirty because a different camera may support other sizes, and records
	 * the id CamExtra actually opened.
	 */
	protected synchronized Camera openCam(int desiredId, Out<Integer> openedId) {	
		_areSupportedSizesDirty = true;
		if(openedId == null)
			openedId = new Out<Integer>();
		
		Camera result = CamExtra.openCam(desiredId, openedId);
		_lastOpenedId = openedId.value; 
		
		return result;
	}

	public synchronized void release() {
		release(false);
	}

	/**
	 * With threaded true, the release runs later on a new thread and the camera is still held when
	 * this returns.
	 */
	public synchronized void release(boolean threaded) {
		Ln.d("fc_globalcam", "----- release()");
		_isReleased = true;

		if(threaded) {
			new Thread(_releaseCamRunnable).start();
		}
		else {
			_releaseCamRunnable.run();
		}
	}
	
	public synchronized void reset() {
		Ln.d("fc_globalcam", "----- reset()");
		_lastOpenedId = -1;
	}

	public synchronized void setPreviewCallbackWithBuffer(PreviewCallback callback) {
		Ln.d("fc_globalcam", "----- setPreviewCallbackWithBuffer(): " + callback);

		if (_cam == null) {
			Ln.d("fc_globalcam", "----- setPreviewCallbackWithBuffer() - CAM is null!");
		} else {
			try {
				__Camera.setPreviewCallbackWithBuffer(_cam, callback);
				_previewCallback = new WeakReference<Camera.PreviewCallback>(callback);
			} catch (Exception e) {
				e.printStackTrace();
				_previewCallback = new WeakReference<Camera.PreviewCallback>(null);
			}
		}
	}

	public synchronized void startPreview() {
		Ln.d("fc_globalcam", "----- startPreview()");
		if(_cam != null) {
			try {
				_cam.startPreview();
				_isPreviewRunning = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void stopPreview() {
		stopPreview(false);
	}

	/**
	 * The lock check catches a stop already running on another thread. StopPerview raises the flag
	 * before it takes the monitor.
	 */
	public synchronized void stopPreview(boolean threaded) {
		Ln.d("fc_globalcam", "--- GlobalCam.stopPreview(), threaded: %b", threaded);
		if(_previewStopLock.isTrue()) {
			Ln.i("fc_globalcam", "* * * stopPreview blocked because it is already stopping by another thread");
			return;
		}

		if(threaded) {
			new Thread(_stopPreviewRunnable).start();
		}
		else {
			_stopPreviewRunnable.run();
		}
	}

	public int getId() {
		return _id;
	}

	/**
	 * Buffers given while no camera is open are dropped, not queued.
	 */
	public synchronized void addCallbackBuffer(byte buffer[]) {

		if(_cam == null) {
			Ln.d("fc_globalcam", "----- addCallbackBuffer() - cam is not initialized -> this buffer is thrown away!");
		}
		else {
			try {
				CamExtra.addCallbackBuffer(_cam, buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void appendPreviewBuffers(int count) {
		Ln.d("fc_globalcam", "----- appendPreviewBuffers()");
		if(_cam != null) {
			try {
				CamExtra.appendPreviewBuffers(_cam, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Ln.e("fc_globalcam", "* * * Error: GlobalCam.appendPreviewBuffers() - cam is null -> no buffer added!");
		}
	}


	/**
	 * Reads the whole parameter set, changes one key and writes it back; failures are only
	 * printed.
	 */
	public synchronized void setParameter(String key, int value) {
		Ln.d("fc_globalcam", "----- setParameter()");
		if(_cam != null) {
			try {
				Parameters p = _cam.getParameters();
				p.set(key, value);
				_cam.setParameters(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void setPreviewDisplay(SurfaceHolder holder) {
		Ln.d("fc_globalcam", "----- setPreviewDisplay()");
		if (_cam != null) {
			try {
				_cam.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sizes are sorted by width, then height, so index order is ascending and resolution indexes
	 * can look for the first size at or above a pixel target.
	 */
	public synchronized List<Size> getSupportedSizes() {
		Ln.d("fc_globalcam", "----- getSupportedSizes()");
		List<Size> result = null;
		if(!_areSupportedSizesDirty && _supportedSizes != null && _supportedSizes.size() > 0) {
			result = _supportedSizes;
		}
		else if (_cam == null) {
			result = null;
		}
		else {
			try {
				result = __CamParameters.getSupportedPreviewSizes(_cam.getParameters());
				Collections.sort(result, new Comparator<Camera.Size>() {
					public int compare(Size s1, Size s2) {
						// Ties on width are ordered by height difference, so 320x180 comes before
						// 320x240.
						return s1.width < s2.width ? -1 : (s1.width == s2.width) ? s1.height - s2.height : 1;
					}
				});

				// drop sizes above the pixel limit and odd ones, but keep at least one
				int maxPixels = getMaxResolutionInPixels();
				// Walks from the end so removals do not shift indexes not yet visited, and stops
				// at one entry so the list is never empty. With the 230400 limit, [176x144,
				// 320x240, 640x480] loses 640x480 (307200 pixels).
				for(int i=result.size()-1; i>=0 && result.size() != 1; i--){
					final int width = result.get(i).width;
					final int height = result.get(i).height;
					
					if ((width * height) > maxPixels || isStrangeResolution(result.get(i)))
						result.remove(i);
				}
				_supportedSizes = result;

			} catch(Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

		return result;
	}

	/**
	 * Both branches return the same limit, so the core count does not change the result.
	 */
	protected int getMaxResolutionInPixels() {
		final boolean useEncoder30 = PerformanceExtra.getCores() > 2;
		if(useEncoder30) {
			// 640x360
			return 230400;
		}
		else {
			// 640x360
			return 230400;
		}
	}

	/**
	 * 720x408 is the only size treated as strange and dropped in getSupportedSizes.
	 */
	public boolean isStrangeResolution(Size size) {
		return size.width == 720 && size.height == 408;
	}
	
	public synchronized int getDefaultResolutionIdx(boolean isGroupCall) {
		Ln.d("fc_globalcam", "getDefaultResolutionIdx()");
		if(isGroupCall) {
			return getGroupCallResolutionIdx();
		}
		else {
			return getSingleCallResolutionIdx();
		}
	}

	/**
	 * The remote-control index wins when it matches a supported size. Otherwise the first exact
	 * pixel match is chosen, or the size just below the first larger one. With target 76800,
	 * [176x144, 320x240] gives 1 and [176x144, 352x288] gives 0; if all sizes are smaller, the
	 * last is used.
	 */
	private synchronized int getSingleCallResolutionIdx() {
		Ln.d("fc_globalcam", "getSingleCallResolutionIdx()");
		if(_defaultResolutionIdx < 0) {
			final List<Size> supportedResolutions = getSupportedSizes();
			if(supportedResolutions == null)
				return -1;
			if(CompileTimeCondition.USE_REMOTE_CONTROL_RESOLUTION) {
				int result = getDefaultResolutionIdxByRemoteControl();
				if(result >= 0) {
					_defaultResolutionIdx = result;
					return result;
				}
			}
			{
				final long preferredResolution = getPreferredResolutionInPixels();
				for(int i=0; i<supportedResolutions.size(); i++) {
					final Size curSize = supportedResolutions.get(i);
					final long curPixels = curSize.width * curSize.height;
					
					Ln.d("fc_globalcam", "getSingleCallResolutionIdx() - check: %d - %dx%d -- %d/%d", i, curSize.width, curSize.height, curPixels, preferredResolution);
					
					if(curPixels == preferredResolution) {
						_defaultResolutionIdx = Math.max(0, i);
						Ln.d("fc_globalcam", "getSingleCallResolutionIdx() - found res: %d - %d/%d", _defaultResolutionIdx, curSize.width, curSize.height);
						return _defaultResolutionIdx;
					}
					else if(curPixels > preferredResolution) {
						_defaultResolutionIdx = Math.max(0, i-1); // use the prev resolution
						Ln.d("fc_globalcam", "getSingleCallResolutionIdx() - found res: %d (use prev resolution)", _defaultResolutionIdx);
						return _defaultResolutionIdx;
					}
				}
			} 
			_defaultResolutionIdx = supportedResolutions.size()-1; // use the highest available resolution
		}

		return _defaultResolutionIdx;
	}

	/**
	 * Takes the first size with at least the preferred pixel count, but steps back one when that
	 * size exceeds 38400 pixels (320x120). With target 76800, [176x144, 320x240] finds 320x240 at
	 * index 1 and returns 0.
	 */
	private synchronized int getGroupCallResolutionIdx() {
		Ln.d("fc_globalcam", "getGroupCallResolutionIdx()");
		if(_defaultGroupCallResolutionIdx < 0) {
			final List<Size> supportedResolutions = getSupportedSizes();
			if(supportedResolutions == null)
				return -1;
			final long preferredResolution = PerformanceExtra.getPreferredGroupCallResolutionInPixels();
			for(int i=0; i<supportedResolutions.size(); i++) {
				final Size curSize = supportedResolutions.get(i);
				final long curPixels = curSize.width * curSize.height;
				if(curPixels >= preferredResolution) {
					_defaultGroupCallResolutionIdx = curPixels > 320*120l ? Math.max(0, i-1) : Math.max(0, i);
					return _defaultGroupCallResolutionIdx;
				}
			}
			_defaultGroupCallResolutionIdx =supportedResolutions.size()-1; // use the highest available resolution
			return supportedResolutions.size() - 1;
		}

		return _defaultGroupCallResolutionIdx;
	}


	/**
	 * Returns the index of the size matching the remote-control width and height exactly, or -1
	 * when there is none. A null size list throws inside the try, which also gives -1.
	 */
	public synchronized int getDefaultResolutionIdxByRemoteControl() {
		final List<Size> supportedResolutions = getSupportedSizes();
		int result = -1;
		try {
			Resolution size = RemoteControl.instance().getData().videoInitialResolution;
			if(size != null) {
				for(int i=0; i<supportedResolutions.size(); i++) {
					Size curSize = supportedResolutions.get(i);
					if(curSize.width == size.width && curSize.height == size.height) {
						result = i;
						return result;
					}
				}
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * Single-call pixel target: 25344 (176x144) when not dual-core, otherwise 160000 on
	 * extra-large screens and 76800 (320x240) elsewhere.
	 */
	public synchronized long getPreferredResolutionInPixels() {
		if(!PerformanceExtra.isDualCore()) {
			return 176 * 144;
		}
		else {
			boolean isLargeSrceen = DeviceExtra.isXlargeScreen(FriendCallerApp.getAppContext());
			return isLargeSrceen ? 160000 : 320 * 240;
		}
	}

	/**
	 * Returns true even when switchResolution fails or the index is -1.
	 */
	public synchronized boolean switchToDefaultResolution(boolean isGroupCall) {
		Ln.d("fc_globalcam", "switchToDefaultResolution()");
		int resDizeIdx = getDefaultResolutionIdx(isGroupCall);
		Ln.d("fc_globalcam", "Default resolution idx: %d", resDizeIdx);

		switchResolution(resDizeIdx);

		return true;
	}

	/**
	 * Stops a running preview, applies the size and then restarts, because the preview size is
	 * changed while the preview is stopped. Indexes past the end are clamped to the largest size.
	 * A negative index makes list.get throw, which is caught and gives false.
	 */
	public synchronized boolean switchResolution(int idx) {
		boolean result = false;
		try {
			Ln.d("fc_globalcam", "switchResolution()");
			
			if(_isPreviewRunning) {
				__Camera.setPreviewCallbackWithBuffer(_cam, null);
				_cam.stopPreview();
			}
			
			List<Size> list = getSupportedSizes();
			if(list == null) {
				Ln.d("fc_globalcam", "* * * Error: switchResolution() - Camera not initialized!");
			}
			else {
				idx = idx >= list.size() ? list.size() - 1 : idx;

				CamExtra.logSupportedSizes("fc_globalcam", list);
				Size newSize = list.get(idx);
				Camera.Parameters p = _cam.getParameters();
				p.setPreviewSize(newSize.width, newSize.height);
				Ln.d("fc_globalcam", "New Size: %dx%d", newSize.width, newSize.height);
				_cam.setParameters(p);
				Ln.d("fc_globalcam","Switched to resolution: " + p.getPreviewSize().width + "x"	+ p.getPreviewSize().height);

				// The size is read back from the parameters, so it records what the camera
				// accepted.
				_resolution.width = p.getPreviewSize().width;
				_resolution.height = p.getPreviewSize().height;
				
				// Re-registered and given three fresh buffers, since stopping the preview cleared
				// the buffered callback.
				if(_previewCallback.get() != null) {
					__Camera.setPreviewCallbackWithBuffer(_cam, null);
					__Camera.setPreviewCallbackWithBuffer(_cam, _previewCallback.get());
					CamExtra.appendPreviewBuffers(_cam, 3);
				}
				if(_isPreviewRunning) {
					_cam.startPreview();
				}

				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public Resolution getResolution() {
		return _resolution;
	}

	public boolean isOpened() {
		return _isOpened;
	}

	/**
	 * Front cameras are mirrored, so the sum is negated modulo 360. A front camera at 270 with the
	 * device at 90 gives (270+90)%360 = 0, then 0. A back camera at 90 with the device at 0 gives
	 * 90.
	 */
	public synchronized void adjustRotation(int rotation) {
		if (_cam != null && _isOpened) {
			try {
				if (_isPreviewRunning) {
					_cam.stopPreview();
				}

				final int deviceDegrees = CamExtra.rotationToDegrees(rotation);
				final CamOrientation camOrientation;

				Ln.d("fc_video", "# # # adjust rotation: " + getRotation().rotation + " / " + deviceDegrees);

				camOrientation = getRotation();
				int toRotate;

				if(camOrientation.isFrontFacing) {
					toRotate = (camOrientation.rotation + deviceDegrees) %360;
					toRotate = (360 - toRotate) % 360;
				} else {
					toRotate = (camOrientation.rotation - deviceDegrees + 360 ) % 360;
				}

				Ln.d("fc_video", "# # # adjust rotation --------> : " + toRotate);

				__Camera.setDisplayOrientation(_cam, toRotate);
				if (_previewCallback.get() != null) {
					__Camera.setPreviewCallbackWithBuffer(_cam, null);
					__Camera.setPreviewCallbackWithBuffer(_cam, _previewCallback.get());
					CamExtra.appendPreviewBuffers(_cam, 3);
				}
				if (_isPreviewRunning) {
					_cam.startPreview();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same sum as adjustRotation but without the mirroring step, returned as a rotation code. A
	 * back camera at 90 with the device at 90 gives 0. The result is -1 when no camera is open or
	 * the calculation throws.
	 */
	public synchronized int updateCamToDeviceRotation(int rotation) {
		try {

			_camToSurfaceRotation = -1;
			CamOrientation camRotation = getRotation();
			if(camRotation == null) {
				LOG.d("fc_video", "*** Error: handleRotationForVideoSlave() - Cam has no orientation (is it initilizaed?)");
				_camToSurfaceRotation = -1;
			}
			else {

				Ln.d("fc_video", "----- CAM Rotation: " + camRotation.rotation + " / " + camRotation.isFrontFacing);

				int deviceOrientation = CamExtra.rotationToDegrees(rotation);
				Ln.d("fc_video", "handleRotationForVideoSlave() - " + rotation + " / " + deviceOrientation);

				final int rotated;

				if(camRotation.isFrontFacing) {
					rotated = (camRotation.rotation + deviceOrientation) %360;
				} else {
					rotated = (camRotation.rotation - deviceOrientation + 360 ) % 360;
				}

				Ln.d("fc_video", "handleRotationForVideoSlave() -------> rotated: " + rotated);
				_camToSurfaceRotation = CamExtra.degreesToRotation(rotated);

			} 

		} catch(Exception e) {
			e.printStackTrace();
		}

		return _camToSurfaceRotation;
	}

	public int getCamToDeviceRotation() {
		return _camToSurfaceRotation;
	}

	/**
	 * The offset degrees are added without reducing modulo 360; callers apply % 360 to sums built
	 * from this value.
	 */
	public synchronized CamOrientation getRotation() {
		if(_cam == null) {
			return null;
		}
		else {
			if(_orientation == null) {
				_orientation = CamExtra.getCameraRotation(_cam, _id);
				int rotationOffsetDegrees = CamExtra.rotationToDegrees(_rotationOffset);
				_orientation.rotation += rotationOffsetDegrees;

			}
			return _orientation; 
		}
	}

	/**
	 * Turns the cached orientation and the offset by a quarter turn, recomputes the
	 * camera-to-device rotation for the activity's current display, and saves the offset for the
	 * next instance. It does not call adjustRotation.
	 */
	public synchronized void rotateClockwise(Activity activity) {
		_orientation = getRotation();
		if(_orientation != null)
			_orientation.rotation = (_orientation.rotation + 90) % 360;
		_rotationOffset = (_rotationOffset + 1 ) % 4;

		int deviceRotation = __Display.getRotation(activity.getWindowManager().getDefaultDisplay());
		updateCamToDeviceRotation(deviceRotation);
		GlobalPrefs.instance().putInt("key_viewvideo_call_cam_rotation", _rotationOffset);
		
	}

	public int getLastOpenedId() {
		return _lastOpenedId;
	}

	protected Camera getCam() {
		return _cam;
	}

	/**
	 * The stop flag is raised before entering the monitor and cleared in finally, so it is cleared
	 * even on the early return and on exceptions.
	 */
	private class StopPerview implements Runnable {
		public void run() {
			Ln.d("fc_globalcam", "----- stopPreview()");
			_previewStopLock.setValue(true);

			try {
				synchronized (GlobalCam.this) {
					if (_cam == null || !_isPreviewRunning)
						return;

					_cam.stopPreview();
					_isPreviewRunning = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_previewStopLock.setValue(false);
				Ln.d("fc_globalcam", "----- stopPreview() - done.");	
			}

		}
	}


	/**
	 * Clears both callback kinds and stops the preview before release. The same thread already
	 * holds the monitor, so the nested synchronized stopPreview call does not block. Open state
	 * and id are reset in finally even when releasing throws.
	 */
	private class ReleaseCam implements Runnable {
		public void run() {
			synchronized (GlobalCam.this) {
				if (_cam != null && _isOpened) {
					try {

						_cam.setPreviewCallback(null);
						__Camera.setPreviewCallbackWithBuffer(_cam, null);

						stopPreview(false);
						_cam.release();
						_cam = null;

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						_isOpened = false;
						_id = -1;
					}
				}
			}
		}
	}
	
	

}
