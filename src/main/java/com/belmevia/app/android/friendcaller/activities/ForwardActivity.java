/*
 * Inflates the call-forward view, seeds its content with the CallForward object passed as the
 * activity's extra data, and exposes the view through getView.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.forward.ViewContentForward;
import com.belmevia.app.android.friendcaller.views.forward.ViewForward;
import com.belmevia.lib.android.friendcaller.common.CallForward;

public class ForwardActivity extends OnlineSensitiveBaseActivity {
    /**
     * Custom view.
     */
    private BaseView _view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _view = (ViewForward)LayoutInflater.from(this).inflate(R.layout.view_forward, null);

        ViewContentForward content = (ViewContentForward)_view.getContent();

        if(content != null)  {
            // The extra data must be a CallForward, since any other type fails the cast. A null
            // value is passed on to setData as is.
            CallForward data = (CallForward)getExtraData();
            content.setData(data);
        } else {
            // Only has an effect when assertions are enabled; otherwise the view is shown without
            // data.
            assert(false);
        }
        setContentView(_view);
    }

    @Override
    public BaseView getView() {
        return _view;
    }
}
