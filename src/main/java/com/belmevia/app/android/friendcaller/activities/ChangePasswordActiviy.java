/*
 * Change-password screen: it hides the title bar, inflates the change-password layout as a
 * BaseView and returns it from getView to its online-sensitive base activity.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ChangePasswordActiviy extends OnlineSensitiveBaseActivity
{
	private BaseView		_view;

    @Override
    public void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		_view = (BaseView)LayoutInflater.from(this).inflate(R.layout.view_change_password, null);
		setContentView(_view);
    }

	@Override
	public BaseView	 getView()
	{
		return _view;
	}
}
