/*
 * Base class for the device-specific cameras. When a subclass reports that its special open path
 * was taken, preview sizes are found by trial instead of from the inherited list. Each candidate
 * in a fixed table is set as the preview size on the opened camera and kept if the camera reads it
 * back unchanged, and a non-empty result is cached for later calls.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;
import java.util.List;

public abstract class GlobalCamSpecial extends GlobalCam {
	private static final Resolution[] __prossibleResolutions = {
			new Resolution(176, 144),
			new Resolution(240, 160),
			new Resolution(320, 240), 
			new Resolution(480, 480),
	};

	protected static final Resolution[] getPossibleResolutions(){
		return __prossibleResolutions;
	}
	
	/**
	 * Cache of probed sizes. It stays null while the probe finds none, so the next call probes
	 * again.
	 */
	private List<Camera.Size> _supportedResolutions = null;
	
	@Override
	protected Camera openCam(int desiredId, Out<Integer> openedId) {
		return super.openCam(desiredId, openedId);
	}

	

	
	@Override
	public synchronized List<android.hardware.Camera.Size> getSupportedSizes() {
		Ln.d("fc_video", "Special - getSupportedSizes()");
		List<Camera.Size> sizes;
		if(!isSpecialCaseHandled()){
			sizes = super.getSupportedSizes();
		}
		else if(_supportedResolutions != null){
			sizes = _supportedResolutions;
		}
		else {
			sizes = new LinkedList<Camera.Size>();
			try {
				final Camera cam = getCam();
				// Returns an empty list without caching when no camera is open.
				if(cam == null || !isOpened())
					return sizes;
				
				// probe each candidate resolution on the opened camera
				for (Resolution cur : __prossibleResolutions) { 
					boolean success = checkResolution(cam, cur);
					
					if (success) {
						sizes.add(getCam().new Size(cur.width, cur.height));
					}
				}
				if(sizes.size() > 0)
					_supportedResolutions = sizes;
				
				Ln.d("fc_video", "Special camera workaround - supported sizes...");
				CamExtra.logSupportedSizes(sizes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return sizes;
	}

	/**
	 * Treats a rejected setParameters as unsupported, and also rejects sizes the driver silently
	 * changed, such as asking for 480x480 and reading back 320x240.
	 */
	private boolean checkResolution(Camera cam, Resolution res) {
		boolean success = false;
		if (!isOpened())
			return success;
		Camera.Parameters p = cam.getParameters();
		p.setPreviewSize(res.width, res.height);
		try {
			cam.setParameters(p);
		} catch (RuntimeException e) {
			return false;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		success = size.width == res.width && size.height == res.height;
		return success;
	}

	


	protected abstract boolean isSpecialCaseHandled();
	
}
