/*
 * Holds the C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.belmevia.app.android.friendcaller;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belmevia.app.android.friendcaller.permission.C2D_MESSAGE";
    }
}
