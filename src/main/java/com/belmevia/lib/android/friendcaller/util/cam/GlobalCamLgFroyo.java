/*
 * Opens the camera the standard way, then writes desiredId into the vendor parameter
 * camera-sensor. The special flag is set only if setting the parameters succeeds, and
 * GlobalCamDellStreakFroyo reuses this behavior.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

public class GlobalCamLgFroyo extends GlobalCamSpecial {
	private boolean _isSpecialCaseHandled = false;

	@Override
	protected Camera openCam(int desiredId, Out<Integer> openedId) {
		Camera cam = super.openCam(desiredId, openedId);

		if (cam != null) { 
			try {	
				Ln.d("fc_video", "TODO: WORKAROUND FOR LG/DellStreak -> camera-sensor=1");
				Camera.Parameters p = cam.getParameters();
				p.set("camera-sensor", desiredId);
				cam.setParameters(p);
				_isSpecialCaseHandled = true;
				if (openedId != null)
					openedId.value = desiredId;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed parameter write still returns the opened camera and leaves openedId
				// untouched here.
				_isSpecialCaseHandled = false;
			}
		}

		return cam;
	}

	@Override
	protected boolean isSpecialCaseHandled() {
		return _isSpecialCaseHandled;
	}

}
