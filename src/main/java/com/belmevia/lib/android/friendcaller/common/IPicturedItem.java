/*
 * Contract for items that carry small and large picture URLs, a picture id, a default drawable
 * reference, a load-failure flag and a local bitmap.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.graphics.Bitmap;

public interface IPicturedItem {
	void setSmallPictureUrl(String url);

	String getSmallPictureUrl();

	void setLargePictureUrl(String url);

	String getLargePictureUrl();

	String getPictureId();

	boolean hasPicture();

	boolean getLastPictureLoadFailed();

	void setLastPictureLoadFailed(boolean value);

	int getDefaultPictureRef();

	String getPictureUrl(boolean isLargePicture);

	Bitmap getLocalPicture();
}
