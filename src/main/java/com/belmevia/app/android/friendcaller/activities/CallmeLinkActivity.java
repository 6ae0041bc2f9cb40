/*
 * Shows a callme link on a portrait screen with no title: it inflates the link view and hands the
 * CallMeLink extra to its content. getView exposes that view to the base class.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.callmelink.ViewCallmeLink;
import com.belmevia.app.android.friendcaller.views.callmelink.ViewContentCallmeLink;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;

public class CallmeLinkActivity extends OnlineSensitiveBaseActivity {
    private BaseView _view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        _view = (ViewCallmeLink) LayoutInflater.from(this).inflate(R.layout.view_callmelink, null);

        ViewContentCallmeLink content = (ViewContentCallmeLink)_view.getContent();
        // A missing content view trips the assert only when assertions are enabled; the view is
        // still shown, without data. An extra of another type fails the cast, while null is passed
        // through.
        if(content != null) 
            content.setData((CallMeLink) getExtraData());
        else 
            assert(false);
        
        setContentView(_view);
    } 
    
    @Override
    public BaseView getView() {
        return _view;
    }
    
}
