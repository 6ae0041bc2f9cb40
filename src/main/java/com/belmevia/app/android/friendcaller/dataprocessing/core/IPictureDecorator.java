/*
 * Contract for an object that exposes an ImageView and fills it with the picture of an
 * IPicturedItem, reporting a boolean result.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import android.content.Context;
import android.widget.ImageView;

import com.belmevia.lib.android.friendcaller.common.IPicturedItem;

public interface IPictureDecorator {

    ImageView getPictureView();

    boolean decoratePicture(Context context, IPicturedItem item);
}
