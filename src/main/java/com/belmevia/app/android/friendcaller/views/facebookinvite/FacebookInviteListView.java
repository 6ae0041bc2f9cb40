/*
 * A selectable list of friend objects that reports each selection change to the hosting invite
 * activity.
 */
package com.belmevia.app.android.friendcaller.views.facebookinvite;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.activities.FacebookInviteActivity;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseSelectableListView;
import com.belmevia.lib.android.friendcaller.common.FacebookFriend_deprecated;

public class FacebookInviteListView extends BaseSelectableListView<FacebookFriend_deprecated>{

    public FacebookInviteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public FacebookInviteListView(Context context) {
        super(context);
    }
    
    /**
     * Casts the view's context, so this list only works when inflated inside
     * FacebookInviteActivity; any other context throws ClassCastException here.
     */
    @Override
    protected void notiySelectionChanged(){
    	((FacebookInviteActivity)getContext()).onSelectionChanged();
    }

}
