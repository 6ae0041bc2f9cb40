/*
 * Shows a country-selection dialog when no default country code has been stored in preferences
 * yet.
 */
package com.belmevia.app.android.friendcaller.util;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;

public class DefaultCountryCodeHandler {
    private static DefaultCountryCodeHandler __instance = new DefaultCountryCodeHandler();

    public static DefaultCountryCodeHandler instance() {
        return __instance;
    }

    private DefaultCountryCodeHandler() {

    }


    /**
     * Returns the shown dialog so the caller can hold on to it, or null when a code is already
     * stored. The dismiss listener is attached only when it is non-null.
     */
    public DialogCountrySelection handleAssertDefaultCountryCode(Context context,  DialogInterface.OnDismissListener listener) {
        String countryKey = context.getResources().getString(R.string.key_defaultCountryCode);
        String countryCode = PreferenceExtra.getString(context, countryKey, null);
        if (countryCode == null) {
            DialogCountrySelection dlg = new DialogCountrySelection(context, true, true);
            if (listener != null) {
				dlg.setOnDismissListener(listener);
			}
			dlg.show();
            return dlg;
        }
        return null;
    }

}
