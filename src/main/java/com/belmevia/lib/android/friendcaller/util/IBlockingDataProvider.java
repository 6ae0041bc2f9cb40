package com.belmevia.lib.android.friendcaller.util;

import java.util.concurrent.TimeUnit;

/**
 * Hands out data as it comes, e.g. decoded video frames to the renderer.
 */
public interface IBlockingDataProvider<T> {
	/**
	 * Waits until data is there.
	 */
	T takeData();
	
	/**
	 * Waits at most the given time; null if no data came.
	 */
	T pollData(long timeout, TimeUnit unit);
	
	/**
	 * Ends the providing; waiting callers are released.
	 */
	void finish();
}
