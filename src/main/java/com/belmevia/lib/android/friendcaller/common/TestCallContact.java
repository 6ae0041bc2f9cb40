/*
 * Keeps one shared contact that init builds from a Context and instance returns; instance gives
 * null until init has run, and each init call replaces the stored object. The constructor sets a
 * fixed user id, a localized first name and the confirmed flag, while the overrides keep isOnline
 * and getOnlineStatus constant whatever setOnlineStatus is later given.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.Context;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

/*
 * Fixed contact representing the "TestCall" partner; always online and confirmed.
 */
public class TestCallContact extends Contact {
    public static TestCallContact instance() {
        return __instance;
    }

    public static void init(Context ctx) {
        __instance = new TestCallContact(ctx);
    }

    public TestCallContact(Context ctx) {
        super();
        setUserId("9bc2858f1194dc1c107");
        setFirstName(ctx.getString(R.string.TestCallName));
        setOnlineStatus(OnlineStatus.Online);
        setConfirmed(true);
    }

    @Override
    public boolean isGroupable() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public OnlineStatus getOnlineStatus() {
        return OnlineStatus.Online;
    }

    //--------------------------------------------------------------------
    // Private
    //--------------------------------------------------------------------
    private static TestCallContact __instance = null;
}
