/*
 * Reports market-app availability; the check returns true for every context.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;

public class PackageExtra {
	
	public static boolean isMarketAppAvailable(Context context) {
		return true;
	}
	
}
