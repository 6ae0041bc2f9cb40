package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;

import com.belmevia.app.android.friendcaller.R;

/**
 * Low-credit prompt, opened when a price is above the balance; ViewLowCredit's buttons lead on to
 * buying or earning credit, or close it.
 */
public class LowCreditActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_lowcredit);
	}
}
