/*
 * Shows a one-time welcome guide: on creation it loads the display-name style preference into
 * Contact, then inflates ViewStartGuide as the whole screen. Resuming records that the guide was
 * shown, which StartupActivity.startMainActivity reads to skip the guide on later logins. The user
 * leaves for MainActivity either with the back key, which also clears the find-relations
 * preference, or when a child activity returns result code 5. Destruction reports to Flurry
 * whether the view's address-book option was on.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.startguide.ViewStartGuide;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.DisplayNameStyle;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.androidlog.Ln;

public class StartGuideActivity extends BaseActivity {

    private ViewStartGuide _view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before inflation, so Contact's display-name style is already set when
        // ViewStartGuide is built.
        partialGlobalInit();

        _view = (ViewStartGuide) LayoutInflater.from(this).inflate(
                R.layout.view_startguide, null);
        setContentView(_view);

        Flurry.onEvent(FlurryEventType.ShowWelcomeView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 5 from a child activity moves on; any other code, including a cancelled
        // child, leaves the guide open.
        if (resultCode == 5) {
            ActivityExtra.startActivity(this, MainActivity.class);
            finish();
        }
    }

    private void partialGlobalInit() {
        initDisplayNameStyle();
    }

    private void initDisplayNameStyle() {
        int prefValue;
        try {
            // The preference is stored as a string and a missing key gives "0"; a non-numeric
            // value such as "x" makes parseInt throw, and the catch below falls back to 0.
            String prefValueString = PreferenceExtra.getString(this,
                    getString(R.string.key_displayNameStyle), "0");
            prefValue = Integer.parseInt(prefValueString);
        } catch (Exception e) {
            e.printStackTrace();
            prefValue = 0;
        }
        DisplayNameStyle style = DisplayNameStyle.create(prefValue);
        Contact.setDisplayNameStyle(style);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only the first, so the flag is true as soon as the guide has
        // been visible once.
        PreferenceExtra.setBoolean(this, getString(R.string.key_startGuideShown), true);
    }

    @Override
    protected void onDestroy() {
        // Any exception from the view query is caught so that super.onDestroy() still runs.
        try {

            boolean allowAddressBookAccess = _view.allowAddessbookAccess();
            if (allowAddressBookAccess) {
                Flurry.onEvent(FlurryEventType.WelcomeAddressBookAccessEnabled);
            } else {
                Flurry.onEvent(FlurryEventType.WelcomeAddressBookAccessDisabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected boolean ignoreBackPressedHandling() {
        return false;
    }

    @Override
    protected void onBackButtonPressed() {

    	Ln.d("fc_tmp", "Startguide::onBackButtonPressed()");
        PreferenceExtra.setBoolean(this, getString(R.string.key_findRelations), false);
        ActivityExtra.startActivity(this, MainActivity.class);
        finish();
    }

}
