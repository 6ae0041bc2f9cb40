/*
 * Gives the file path of the newest photo. A non-empty path stored in GlobalDepot under
 * KEY_LAST_PHOTO is used first. Otherwise the external image store is queried and the first row is
 * taken.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belmevia.lib.android.friendcaller.util.storage.GlobalDepot;
import com.belmevia.lib.androidlog.Ln;

public class ImageExtra {
	
	
	public static String getLastCameraPhoto(Activity context){
		String result = (String)GlobalDepot.get(GlobalDepot.KEY_LAST_PHOTO);
		if(StringExtra.isNullOrEmpty(result)){	
			String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
			String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
			String imageWhere = null;
			String[] imageArguments = null;
			// Sorting by _ID descending puts the newest image first. managedQuery ties the cursor
			// to the activity's lifecycle, which is why an Activity is required; an empty result
			// gives null.
			Cursor imageCursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, imageArguments, imageOrderBy);
			if(imageCursor.moveToFirst()){
				int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
				String fullPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				Ln.d("fc_tmp","getLastImageId::id "+id);
				Ln.d("fc_tmp","getLastImageId::path "+fullPath);
				result = fullPath;
			}
			else
				result = null;
		}
		return result;
	}
}
