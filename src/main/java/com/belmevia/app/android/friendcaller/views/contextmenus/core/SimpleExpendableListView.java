/*
 * Expandable list that, once inflated from a layout, invalidates itself, turns clickable and drops
 * the group expand indicator before handing on to the base class's onFinishInflate.
 */
package com.belmevia.app.android.friendcaller.views.contextmenus.core;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseExpandableListView;

public class SimpleExpendableListView extends BaseExpandableListView {

    public SimpleExpendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExpendableListView(Context context) {
        super(context);
    }


    private void initList(Context context) {

    }

    @Override
    protected void onFinishInflate() {
        initList(getContext());
        invalidate();
        setClickable(true);
        // Passing null removes the default group indicator drawable.
        setGroupIndicator(null);
        super.onFinishInflate();
    }
}
