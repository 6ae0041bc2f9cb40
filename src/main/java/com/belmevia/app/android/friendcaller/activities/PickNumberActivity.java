/*
 * Online-aware activity for picking a number that shows the pick-number layout. It turns off the
 * base class's notification slider and passes activity results to the shared
 * NewMessageResultHandler. On destroy it tells the view's content to clean up before the activity
 * is torn down.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.NewMessageResultHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.picknumber.ViewContentPickNumber;
import com.belmevia.app.android.friendcaller.views.picknumber.ViewPickNumber;

public class PickNumberActivity extends OnlineSensitiveBaseActivity {

	private ViewPickNumber _view;
	private final Handler  	_handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; the base onCreate only adds a window flag, so this call is
		// still allowed here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		_view = (ViewPickNumber)LayoutInflater.from(this).inflate(R.layout.view_picknumber, null);
		setContentView(_view);		
	}

	@Override
	public BaseView getView() {
		return _view;
	}
	
	/**
	 * The content is cast to ViewContentPickNumber and told to clean up before super.onDestroy, so
	 * it still runs while the activity is whole.
	 */
	@Override
	protected void onDestroy() {
		((ViewContentPickNumber)_view.getContent()).onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Returning false keeps the notification slider from covering this screen while a number is
	 * picked.
	 */
	@Override
	protected boolean getShowNewMessageNotification() {		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		// Every request code goes to the shared handler, and super.onActivityResult is not called.
		NewMessageResultHandler.instance().onActivityResult(this, requestCode, resultCode, intent);
	}
	

}
