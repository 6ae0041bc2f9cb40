/*
 * Works out the download folder, the external storage root plus "/data/<package>/FriendCaller". It
 * can also make sure that folder exists.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.os.Environment;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;

public class StorageExtra {

	/**
	 * Computed once, when the class is first used. It reads the application context at that point,
	 * so the context must already be available.
	 */
	private static String __downloadDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + FriendCallerApp.getAppContext().getPackageName() + "/FriendCaller";
	
	public static String getDefaultDownloadDirectory() {
		return getDefaultDownloadDirectory(true);
	}
	
	public static String getDefaultDownloadDirectory(boolean ensureExistence) {
		Ln.d("fc_tmp", "StorageExtra.getDefaultDownloadDirectory() - %s", Environment.getExternalStorageState());
		// With ensureExistence, null means the path exists as a file, the directory could not
		// be created, or the check threw.
		return !ensureExistence ? __downloadDirectory : 
			(ensureDirectoryExists(__downloadDirectory) != null ?__downloadDirectory 
					: null);
	}
	
	public static File ensureDirectoryExists(String dirPath) {
		File ret = null;
		try {
		ret = new File(dirPath);
		// A file with this path that is not a directory gives null.
		if(ret.exists() && !ret.isDirectory()) {
			ret = null;
		}
		else {
			Ln.d("fc_tmp", "StorageExtra.enuserDirectoryExists() - %b / %s", ret.exists(), dirPath);
			if(!ret.exists()) {
				// When mkdirs fails but the directory now exists (for example, it was created by
				// another caller), the File is still returned.
				if(!ret.mkdirs() && !ret.isDirectory()) {
					ret = null;
				}
			}
		}
		}
		catch(Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

}
