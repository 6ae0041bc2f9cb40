/*
 * Opens cameras through the LG DualCamera singleton when it loaded, and through the inherited
 * opener otherwise. The flag records which path succeeded, so GlobalCamSpecial knows whether to
 * probe sizes itself.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;
import com.lge.secondcamera.DualCamera;

public class GlobalCamLgDualCam extends GlobalCamSpecial {
	private boolean _isSpecialCaseHandled = false;

	@Override
	protected Camera openCam(int desiredId, Out<Integer> openedId) {
		Camera cam = null;

		try {	
			Ln.d("fc_video", "TODO: WORKAROUND FOR LG DualCam -> using DualCam class - ", desiredId);
			
			if (!DualCamera.instance().isSuccessfullyLoaded()) {
				_isSpecialCaseHandled = false;
				cam = super.openCam(desiredId, openedId);
			} 
			else {
				cam = DualCamera.instance().open(desiredId);
				// The flag is set only after open() returns without throwing, and an exception
				// clears it and retries the inherited opener with id 1.
				_isSpecialCaseHandled = true;
				if (openedId != null)
					openedId.value = desiredId;
			}
		} catch (Exception e) {
			e.printStackTrace();
			_isSpecialCaseHandled = false;
			cam = super.openCam(1, openedId);
		}

		return cam;
	}

	@Override
	protected boolean isSpecialCaseHandled() {
		return _isSpecialCaseHandled;
	}

}
