/*
 * Makes a video thumbnail Bitmap by calling the static ThumbnailUtils.createVideoThumbnail(String,
 * int) through reflection. The class and the method are looked up once, when this class loads.
 */
package com.belmevia.app.android.friendcaller.backward.media;

import android.graphics.Bitmap;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;

public class __ThumbnailUtils extends BackwardCompatibleClass {
	private static Class __thumbnailUtilsClass = null;
	private static Method __createVideoThumbnail = null;
	
	static{
		try {
			__thumbnailUtilsClass = Class.forName("android.media.ThumbnailUtils");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class __profileClass not found");
		}
		if(__thumbnailUtilsClass != null){
			__createVideoThumbnail = initMethod(__thumbnailUtilsClass, "createVideoThumbnail", String.class, int.class);
		}
	}

	public static Bitmap createVideoThumbnail(String filePath, int minKind){
		Bitmap res = null;
		try{
			// The receiver is null because the method is static, and minKind is boxed to an
			// Integer for invoke. The result is null if the method was not found or the call
			// failed.
			res = (Bitmap)invokeMethod(__createVideoThumbnail, null, filePath, minKind);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	} 

}
