/*
 * Holds one permission name string in a nested permission class.
 */
package com.telnevex.sipapplet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belmevia.app.android.friendcaller.permission.C2D_MESSAGE";
    }
}
