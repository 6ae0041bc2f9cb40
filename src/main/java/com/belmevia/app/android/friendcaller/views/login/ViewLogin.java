/*
 * Login screen container whose content is the inflated view_content_login layout. The lifecycle
 * overrides only delegate to BaseView.
 */
package com.belmevia.app.android.friendcaller.views.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;

public class ViewLogin extends BaseView {
    /*----------------------------------------------------------------------------------------------
    CTOR
    ----------------------------------------------------------------------------------------------*/
    public ViewLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPostInitialization() {
        super.onPostInitialization();
    }

    @Override
    protected BaseContent createContent(Context context) {
        // Inflated with no parent, so it is not attached here. The layout's root view must be a
        // BaseContent or the cast throws.
        return (BaseContent) View.inflate(context, R.layout.view_content_login, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
