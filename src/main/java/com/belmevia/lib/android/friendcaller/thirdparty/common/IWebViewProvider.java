/*
 * Returns a URL string for a given context and extra string.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.common;

import android.content.Context;

public interface IWebViewProvider {
	String getUrl(Context context, String extra);
}
