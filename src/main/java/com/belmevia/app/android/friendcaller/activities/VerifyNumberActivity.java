/*
 * Screen for entering a phone number to verify and, once verification has started, the code that
 * was sent. onCreate inflates the layout and keeps its content view; onResume refills that content
 * each time the screen returns. It prefers a saved number over the device's own, and it switches
 * to PIN entry only when VerifyNumberHandler reports verification data.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.verifynumber.VerifyNumberHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.verifynumber.ViewContentVerifyNumber;
import com.belmevia.app.android.friendcaller.views.verifynumber.ViewVerifyNumber;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class VerifyNumberActivity extends OnlineSensitiveBaseActivity {

    private ViewContentVerifyNumber _content;

    private BaseView			_view;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _view = (ViewVerifyNumber)LayoutInflater.from(this).inflate(R.layout.view_verifynumber, null);
        _content = (ViewContentVerifyNumber)_view.getContent();

        setContentView(_view);
    }

    @Override
    public BaseView getView() {
        return _view;
    }

    protected void onResume() {
        super.onResume();

        // A saved number wins; the device's phone number is read only when nothing was saved or
        // the saved value is empty.
        String number = PreferenceExtra.getString(this, R.string.key_verifynumber_saved_number, null);
        if(StringExtra.isNullOrEmpty(number)) {
            number = DeviceExtra.getPhoneNumber(this);
        }
        _content.setNumber(number);
        VerifyNumberHandler.VerificationData verData = VerifyNumberHandler.instance().getVerificationData(this);
        final boolean hasVerData = verData != null;
        // When verification data exists, the number the SMS went to is shown and focus moves to
        // the code field; showPinCodeInput gets the same flag, so the PIN input appears only in
        // that case.
        if(hasVerData) {
            _content.setNumberOfSMS(verData.number);
            _content.  getEditCode().requestFocus();
        }
        _content.showPinCodeInput(hasVerData);

    }

}
