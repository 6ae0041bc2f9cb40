/*
 * Plugs into the GCM client library by naming the intent service that handles incoming messages.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The class is looked up from this string, so renaming or moving GcmIntentService means
        // changing this text as well.
        return "com.belmevia.app.android.friendcaller.services.intentservices.GcmIntentService";
    }

}
