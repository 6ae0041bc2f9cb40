/*
 * Reads the launching intent's data URI and logs its scheme-specific part, e.g. "123" for
 * "tel:123"; no content view is set.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;

public class CallIntentAcitivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ln.d("fc_tmp", "CallIntentAcitivity::onCreate()");
		
		Uri uri = Uri.parse(getIntent().getDataString());
		String number = uri.getSchemeSpecificPart();

		Ln.d("fc_tmp", "CallIntentAcitivity: %s", number);
	}
	

}
