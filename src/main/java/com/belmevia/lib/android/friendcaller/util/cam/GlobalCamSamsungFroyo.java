/*
 * Opens the camera the standard way and, for any non-zero id, selects it through the vendor
 * parameter camera-id, whose value is desiredId plus one.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

public class GlobalCamSamsungFroyo extends GlobalCamSpecial{
	private boolean _isSpecialCaseHandled = false;

	@Override
	protected synchronized Camera openCam(int desiredId, Out<Integer> openedId) {
		Camera cam = super.openCam(desiredId, openedId);
		
		// Id 0 needs no parameter, so the flag is cleared and openedId reports 0 even if the
		// inherited open returned null.
		if(desiredId == 0) {
			_isSpecialCaseHandled = false;
			if(openedId != null)
				openedId.value = 0;
		}
		else if(cam != null){
			// the "camera-id" parameter is one-based
			desiredId = desiredId + 1;
			try {
				Ln.d("fc_video", "TODO: WORKAROUND FOR SAMSUNG -> camera-id=%d",
						desiredId);
				Camera.Parameters p = cam.getParameters();
				p.set("camera-id", desiredId);
				cam.setParameters(p);
				_isSpecialCaseHandled = true;
				// For example, desiredId 1 becomes camera-id 2, and openedId reports 2 - 1 = 1.
				if(openedId != null)
					openedId.value = desiredId - 1;
			} catch (Exception e) {
				e.printStackTrace();
				_isSpecialCaseHandled = false;
			}
		}
		return cam;
	}

	
	@Override
	protected boolean isSpecialCaseHandled(){
		return _isSpecialCaseHandled;
	}

}
