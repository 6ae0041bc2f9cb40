/*
 * Picks the GlobalCam variant for the running device from the manufacturer, Build.MODEL and the
 * SDK level. Any SDK above Froyo gets a plain GlobalCam. Older devices are tested in order for
 * Samsung, Dell Streak, LG Revolution, HTC and other LG, and the LG Revolution and HTC variants
 * first check that their vendor camera class loaded. Unmatched devices and any exception also get
 * a plain GlobalCam.
 */
package com.belmevia.lib.android.friendcaller.util.cam;

import android.os.Build;

import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.androidlog.Ln;
import com.lge.secondcamera.DualCamera;

public class CamFactory {
	
	private static boolean isLG(){
		boolean bRet = false; 
		String manufactorer = DeviceExtra.getManufacturer();
		String model = Build.MODEL;
		
		bRet = manufactorer.toLowerCase().equals("lge")
				|| model.toUpperCase().startsWith("LG-P999")
				|| model.toUpperCase().startsWith("LG-P990")
				|| model.toUpperCase().startsWith("LG-SU660");
		
		return bRet;
	}

	public static GlobalCam create() {
		GlobalCam cam = null;
		try {
			String manufactorer = DeviceExtra.getManufacturer();
			// Build.VERSION.SDK is a string, so a parse failure lands in the catch and yields a
			// plain GlobalCam.
			int sdk = Integer.parseInt(Build.VERSION.SDK);

			Ln.d("fc_video", "Device Manufacturer: %s / SDK: %d", manufactorer,
					sdk);
			
			boolean isLg = manufactorer.compareToIgnoreCase("lge") == 0;
			boolean isLgRevolution = Build.MODEL.toUpperCase().contains(
					"VS910");
			boolean isHtc = manufactorer.toLowerCase().contains("htc");
			
			if (sdk > Build.VERSION_CODES.FROYO) {
				Ln.d("fc_video",
						"------> CamFactory: Devices is 2.3+ -> Use official API!");
				cam = new GlobalCam();
			} else if (manufactorer.contains("samsung")) {
				Ln.d("fc_video",
						"------> Creating Cam for Samsung (2.2) devices!");
				cam = new GlobalCamSamsungFroyo();
			} else if (Build.MODEL.toUpperCase().startsWith("DELL STREAK")) { 
				Ln.d("fc_video",
						"------> Creating Cam for Dell Streak devices!");
				cam = new GlobalCamDellStreakFroyo();
			} else if (isLgRevolution) {
				boolean dualCamAvailable = DualCamera.instance().isSuccessfullyLoaded();

				Ln.d("fc_video", "------> Device is LG Revolution - DualCam available: " + dualCamAvailable);
				
				if (dualCamAvailable) {
					Ln.d("fc_video",
							"------> DualCam IS avalialbe for this device!");
					cam = new GlobalCamLgDualCam();
					
				} else {
					cam = createFallback();
				}
			} else if (isHtc){
				// Null means GlobalCamHtcFrontCam's static initializer could not find the HTC
				// front-camera class or its getCamera method.
				if (GlobalCamHtcFrontCam.getFrontCamMethod() != null){
					cam = new GlobalCamHtcFrontCam();
				}
				else {
					Ln.d("fc_video",
							"------> Device is HTC < 2.3, but HtcFrontCamera is not available!");
					cam = createFallback();
				}	
			} else if (isLg && !isLgRevolution) {
				Ln.d("fc_video", "------> Creating Cam for LG (2.2) devices!");
				cam = new GlobalCamLgFroyo();
			} else {
				cam = createFallback();
			}

		} catch (Exception e) {
			e.printStackTrace();
			cam = new GlobalCam();
		}
		return cam;
	}

	private static GlobalCam createFallback() {
		Ln.d("fc_video",
				"------> CamFactory: Devices is not 2.3+, but no special cam handling supported -> Use official API!");
		return new GlobalCam();
	}

}
