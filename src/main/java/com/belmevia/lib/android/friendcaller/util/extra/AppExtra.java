/*
 * Reads the running app's own package data: the version name comes from the package manager, and
 * the debuggable state comes from a flag bit in its application info.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class AppExtra {
	public static String getVersionName(Context context){
		String versionName = null;
		try {
			final String packageName = context.getPackageName();
			
			// Flags 0 asks for no extra package details. Any exception leaves versionName null, so
			// callers must handle a null result.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	public static boolean isDebuggable(Context context){
		
		return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
}
