/*
 * Online-aware activity that shows the payment layout as its view and records an analytics event
 * whenever it becomes visible.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;

public class PaymentActivity extends OnlineSensitiveBaseActivity {
	
	private BaseView _view;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _view = (BaseView)LayoutInflater.from(this).inflate(R.layout.view_payment, null);
	    setContentView(_view);
    }

	@Override
	public BaseView getView() {
		return _view;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sent from onStart, not onCreate, so the event fires again each time the user returns to
		// this screen from another activity.
		Flurry.onEvent(FlurryEventType.PaymentOpened);
	}

}
