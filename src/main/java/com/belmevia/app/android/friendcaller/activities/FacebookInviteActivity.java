/*
 * Shows the Facebook invite selection screen. The select-all, unselect-all and invert actions are
 * forwarded to the content view, and selection changes are forwarded to the outer view so it can
 * update itself.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.facebookinvite.ViewContentFacebookInvite;
import com.belmevia.app.android.friendcaller.views.facebookinvite.ViewFacebookInvite;

/**
 * Activity class that displays the layout for the user to select a subset of
 * contacts on an existing phonebook.
 * </p>
 */

public class FacebookInviteActivity extends OnlineSensitiveBaseActivity {

    /**
     * Custom view.
     */
    private ViewFacebookInvite _view;


    /*
     *
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android
     * .os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _view = (ViewFacebookInvite) LayoutInflater.from(this).inflate(R.layout.view_facebookinvite, null);


        // Called once before the view is attached, so the view starts in step with the initial
        // selection rather than waiting for the first change.
        _view.onSelectionChanged();

        setContentView(_view);


    }



    /**
     * Each selection action casts the content to ViewContentFacebookInvite and delegates to it.
     */
    public void selectAll() {
        ((ViewContentFacebookInvite)_view.getContent()).selectAll();
    }

    public void unselectAll() {
        ((ViewContentFacebookInvite)_view.getContent()).unselectAll();
    }

    public void invertSelection() {
        ((ViewContentFacebookInvite)_view.getContent()).invertSelection();
    }



    /**
     * The null check lets this be called before onCreate has inflated the view, in which case it
     * does nothing.
     */
    public void onSelectionChanged() {
        if(_view != null) {
            _view.onSelectionChanged();
        }
    }



    @Override
    public BaseView getView() {
        return _view;
    }
}
