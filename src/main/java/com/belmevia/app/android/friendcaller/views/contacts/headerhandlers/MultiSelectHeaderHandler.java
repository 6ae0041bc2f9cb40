/*
 * Handles the header buttons of the contacts list in its Select mode. The left button, shown with
 * the search image, opens the filter box unless handleMustBeOnline returns true. The right button,
 * shown with the OK image, reads the ids stored under "friends" in the SelectionManager singleton.
 * It puts them as a String array in the result Intent under "fc_extra_data_user_id", sets
 * RESULT_OK and finishes the hosting activity.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.Activity;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;

import java.util.Set;

public class MultiSelectHeaderHandler extends BaseHeaderHandler {

    public MultiSelectHeaderHandler() {
        super(ContactsListModus.Select);
    }

    @Override
    public int getRightButtonImage() {
        return R.drawable.std_header_btn_image_ok;
    }

    @Override
    public int getLeftButtonimage() {
        return R.drawable.std_header_btn_image_search;
    }

    @Override
    public void onLeftButtonClicked(ViewContacts view) {
        // With no content the click does nothing apart from the assertion.
        if(view.getContent() == null) {
            assert false;
        } else {
            /*
             * Show Friendfilter
             */
            if(!view.handleMustBeOnline())
                view.showFilterBox(true);
        }
    }

    @Override
    public void onRightButtonClicked(ViewContacts view) {
        if(view.getContent() == null) {
            assert false;
        } else {
            final String[] users = getSelected();

            /*
             * Return the selected contacts to the caller.
             */
            final Intent result = new Intent();
            result.putExtra("fc_extra_data_user_id", users);
            // The view's context must be an Activity; otherwise this cast throws.
            final Activity activity = ((Activity)view.getContext());

			/*
             * Set result and finish calling activity
			 */
            activity.setResult(Activity.RESULT_OK);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    private String[] getSelected(){
        String[] result = null;
        final Set<String> ids = SelectionManager.instance().getSelection("friends");

        // A null or empty selection leaves the result null instead of an empty array, so the
        // returned Intent can carry a null id array.
        if(ids != null && !ids.isEmpty()){
            // At least one selected contact.
            result = ids.toArray(new String[ids.size()]);
        }

        return result;
    }
}
