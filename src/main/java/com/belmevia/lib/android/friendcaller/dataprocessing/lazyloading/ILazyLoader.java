/*
 * Loads optional data on demand, with flags choosing which parts to load.
 */
package com.belmevia.lib.android.friendcaller.dataprocessing.lazyloading;

import android.content.Context;

public interface ILazyLoader {
	void load(Context context, int flags);

}
