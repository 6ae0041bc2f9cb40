/*
 * Shows a test layout with a button whose click does nothing. Still inside onCreate, it then opens
 * a Flurry session, fetches an offer, logs it under the tag "tmp" and closes the session again.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.flurry.android.Offer;

public class TestActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_test);
        // findViewById returns null when the layout has no view with this id, so the listener is
        // only attached when the button exists.
        final Button testButton = (Button) findViewById(R.id.Button);
        if (testButton != null) {
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        Flurry.onStartSession(this);

        // The offer is fetched between the session start and end calls, and the session is closed
        // before onCreate returns.
        Offer offer = Flurry.getOffer();
        LOG.d("tmp", "offer: " + offer);

        Flurry.onEndSession(this);
    }
}
