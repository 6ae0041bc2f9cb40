/*
 * Opens the rear camera through the inherited path and the front camera through a static getCamera
 * method on an HTC-specific class, found by reflection. The reflective case is flagged as special
 * so that GlobalCamSpecial probes preview sizes itself.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;

public class GlobalCamHtcFrontCam extends GlobalCamSpecial{
	/**
	 * Stays null if the HTC class or its method can't be found, and CamFactory reads it to decide
	 * whether to use this class.
	 */
	private static Method __getFrontCamMethod = null;
	static {
		try {
			Class<?> cls = Class.forName("android.hardware.HtcFrontFacingCamera");
			
			__getFrontCamMethod = cls.getDeclaredMethod("getCamera", null);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private boolean _isSpecialCaseHandled = false;
	
	public static Method getFrontCamMethod(){
		return __getFrontCamMethod;
	}
	
	@Override
	protected boolean isSpecialCaseHandled(){
		return _isSpecialCaseHandled;
	}

	@Override
	protected Camera openCam(int desiredId, Out<Integer> openedId){
		Camera cam = null;
		try {
			Ln.d("fc_video", "TODO: WORKAROUND FOR HtcFrontCam");
			_isSpecialCaseHandled = false;
			if(__getFrontCamMethod == null){
				Ln.x("fc_error", "* * * HtcFrontCamera is not available!");
				cam = super.openCam(desiredId, openedId);
			}
			else {
				if(desiredId == 0)
					cam = super.openCam(desiredId, openedId);
				else {
					_isSpecialCaseHandled = true;
					if(openedId != null)
						openedId.value = desiredId;
					cam = (Camera) __getFrontCamMethod.invoke(null, null);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			_isSpecialCaseHandled = false;
			// On any failure the flag is cleared and the inherited opener is tried with id 1,
			// whatever desiredId was.
			cam = super.openCam(1, openedId);
		}
		return cam;
	}

	
	
}
