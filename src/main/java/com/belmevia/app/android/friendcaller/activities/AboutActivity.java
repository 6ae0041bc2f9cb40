/*
 * Activity that adds nothing to BaseActivity's setup and sets no content view.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
