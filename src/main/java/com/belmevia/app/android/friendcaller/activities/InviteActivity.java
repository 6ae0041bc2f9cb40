/*
 * Shows the invitation form, prefilled from optional intent extras for first name, last name,
 * e-mail and message text. When no text extra is given, the message falls back to a stored
 * default-invite preference and then to a built-in string. Each time the screen resumes it clears
 * any pending invitation notification.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.invite.ViewContentInvite;
import com.belmevia.app.android.friendcaller.views.invite.ViewInvite;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;

/**
 * Activity class that displays the layout for the user to send an invitation
 * to a friend.
 */


public class InviteActivity extends OnlineSensitiveBaseActivity {

    /**
     * Optional extras; each one that is absent becomes a null field in the Invitation.
     */
    public static final String EXTRA_DATA_FIRST_NAME = "fc_extra_data_firstname";
    public static final String EXTRA_DATA_LAST_NAME = "fc_extra_data_lastname";
    public static final String EXTRA_DATA_EMAIL = "fc_extra_data_email";
    public static final String EXTRA_DATA_TEXT = "fc_extra_data_text";

    /**
     * Custom view.
     */
    private ViewInvite _view;

    /*
    * (non-Javadoc)
    * @see
    * android.app.Activity#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       _view = (ViewInvite) LayoutInflater.from(this).inflate(R.layout.view_invite, null);
        handleIntent();
        setContentView(_view);
    }

    /**
     * Only null triggers the message fallback. For example, with no text extra and no stored
     * preference, the text becomes InviteFriendStdMessage, while a stored empty string is used as
     * it is. Any exception is printed and leaves the form unfilled.
     */
    private void handleIntent() {
        try {
            String firstname = getIntent().getStringExtra(EXTRA_DATA_FIRST_NAME);
            String lastname = getIntent().getStringExtra(EXTRA_DATA_LAST_NAME);
            String email = getIntent().getStringExtra(EXTRA_DATA_EMAIL);
            String text = getIntent().getStringExtra(EXTRA_DATA_TEXT);

            if(text == null) {
                text = PreferenceExtra.getString(this, getString(R.string.key_defaultInviteMessage), null);
                if(text == null) {
                    text = getString(R.string.InviteFriendStdMessage);
                }
            }


            Invitation data = new Invitation(firstname, lastname, email, text);
            ((ViewContentInvite)_view.getContent()).setData(data);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The invitation notification is cleared before the base onResume runs. A failure is printed
     * and does not stop the resume.
     */
    @Override
    protected void onResume() {
        try {
            Notifier.instance().cancelInvitationNotification(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public BaseView getView() {
        return _view;
    }
}
