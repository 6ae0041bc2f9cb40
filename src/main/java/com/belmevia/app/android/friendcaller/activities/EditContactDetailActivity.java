/*
 * Opens the same contact-detail editor as the add screen, but fills it with the Contact passed in
 * through the activity's extra data instead of a new one. The view is inflated and filled before
 * setContentView, and getView returns that same view.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.editcontact.ViewContentEditContactDetail;
import com.belmevia.app.android.friendcaller.views.editcontact.ViewEditContactDetail;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class EditContactDetailActivity extends OnlineSensitiveBaseActivity {
    private BaseView _view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout root is cast to ViewEditContactDetail and stored as a BaseView, so the layout
        // must really produce that subclass.
        _view = (ViewEditContactDetail) LayoutInflater.from(this).inflate(R.layout.view_edit_contact_detail, null);
        ViewContentEditContactDetail content = (ViewContentEditContactDetail) _view.getContent();
        if (content != null) {
            // getExtraData is cast straight to Contact, so the caller must have supplied a
            // Contact. Any other type throws ClassCastException here.
            Contact contact = (Contact) this.getExtraData();
            assert contact != null;
            content.setData(contact);
        } else {
            assert false;
        }
        setContentView(_view);
    }

    @Override
    public BaseView getView() {
        return _view;
    }
}
