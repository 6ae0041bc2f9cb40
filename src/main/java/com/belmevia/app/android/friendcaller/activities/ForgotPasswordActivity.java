/*
 * Inflates the forgot-password view and fills its content with the e-mail address passed in as the
 * activity's extra data, so the form opens with that address already entered.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.forgotpassword.ViewContentForgotPassword;
import com.belmevia.app.android.friendcaller.views.forgotpassword.ViewForgotPassword;

/**
 * Activity for the caller to request a password for a certain e-mail address.
 *
 * @see BaseActivity
 */

public class ForgotPasswordActivity extends BaseActivity {
    /**
     * Custom view.
     */
    private BaseView _view;

    /*
    * (non-Javadoc)
    * @see
    * android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _view = (ViewForgotPassword) LayoutInflater.from(this).inflate(R.layout.view_forgot_password, null);
        ViewContentForgotPassword content = (ViewContentForgotPassword) _view.getContent();
        if (content != null) {
            // The extra data is cast to String, so any other type would throw a ClassCastException
            // here.
            final String email = (String) getExtraData();
            content.setData(email);
        } else {
            // This assert only fires when assertions are enabled. Otherwise a missing content view
            // just leaves the form unfilled.
            assert false;
        }

        setContentView(_view);
    }

}
