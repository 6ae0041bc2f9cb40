/*
 * Hosts the local-invite selection screen. A fresh start clears the shared "localinvite" selection
 * and inflates the view, and selection commands are forwarded to its content. Content listeners
 * are attached on resume and removed on pause. When the activity was started with
 * EXTRA_DATA_START_MAIN set to true, MainActivity is launched each time it stops.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.localinvite.ViewContentLocalInvite;
import com.belmevia.app.android.friendcaller.views.localinvite.ViewLocalInvite;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;

public class LocalInviteActivity extends OnlineSensitiveBaseActivity {
	/**
	 * Boolean intent extra, read once in onCreate and defaulting to false; when it is true, onStop
	 * starts MainActivity.
	 */
	public static final String EXTRA_DATA_START_MAIN = "extra_data_start_main";
	
	private ViewLocalInvite _view = null;

	private boolean _startMainActiviyOnClose = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The selection is cleared only when there is no saved state, so selections made before a
		// re-creation are kept.
		if(icicle == null) {
			SelectionManager.instance().clear("localinvite");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		_startMainActiviyOnClose = getIntent().getBooleanExtra(EXTRA_DATA_START_MAIN, false);	
		
		_view = (ViewLocalInvite) LayoutInflater.from(this).inflate(R.layout.view_localinvite, null);
	
		setContentView(_view);
	}

	/**
	 * Does nothing when the view has no content; selectAll below follows the same rule.
	 */
	public void invertSelection() {
		ViewContentLocalInvite content = (ViewContentLocalInvite) _view.getContent();
		if(content != null) {
			content.invertSelection();
		}		 
	}
	
	public void selectAll() {
        ViewContentLocalInvite content = (ViewContentLocalInvite) _view.getContent();
        if(content != null) {
            content.selectAll();
        }       
	}
	
	@Override
	protected boolean getShowNewMessageNotification() {
		return false;
	}

	@Override
	protected boolean ignoreBackPressedHandling() {
		return false;
	}

	@Override
	protected void onBackButtonPressed() {
		finish();
	}

	@Override
	protected boolean ignoreSearchPressedHandling() {
		return false;
	}

	@Override
	public BaseView getView() {
		return _view;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when another activity covers this one, not only when it finishes, so
		// MainActivity is started in that case too.
		if(_startMainActiviyOnClose) {
			ActivityExtra.startActivity(this, MainActivity.class);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Listeners are removed on every pause and re-attached in onResume, so the content only
		// receives callbacks while the activity is in the foreground.
		ViewContentLocalInvite content = (ViewContentLocalInvite) _view.getContent();
		if(content != null) {
			content.removeListeners();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewContentLocalInvite content = (ViewContentLocalInvite) _view.getContent();
		if(content != null) {
			content.attachListeners();
		}
	}
}
