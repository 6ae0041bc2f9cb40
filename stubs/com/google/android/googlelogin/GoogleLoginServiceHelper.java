/*
 * Stand-in for the old Google login service helper: no Google account is on the device, so no
 * account is ever handed back.
 */
package com.google.android.googlelogin;

import android.app.Activity;

public class GoogleLoginServiceHelper {

	public static void getAccount(Activity activity, int requestCode, boolean requireGoogle) {
	}
}
