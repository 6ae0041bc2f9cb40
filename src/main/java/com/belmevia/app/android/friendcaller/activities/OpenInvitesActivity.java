/*
 * Tab activity that inflates the open-invites layout without a title bar and hands it to the base
 * class through getView.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class OpenInvitesActivity extends BaseTabActivity {

	private BaseView _view;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    // Must come before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    _view = (BaseView)LayoutInflater.from(this).inflate(R.layout.view_openinvites, null);
	    setContentView(_view);	    
	}

	@Override
	public BaseView getView() {
		return _view;
	}
}
