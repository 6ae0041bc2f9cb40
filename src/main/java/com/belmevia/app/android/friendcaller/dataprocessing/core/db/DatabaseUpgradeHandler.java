/*
 * Turns one upgrade from oldVersion to newVersion into one onUpgradeToVersion call per
 * intermediate version.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUpgradeHandler {

    /**
     * Calls onUpgradeToVersion for every version step from oldVersion to newVersion.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null || newVersion <= oldVersion) {
            return;
        }

        // For example, old 1 and new 3 calls onUpgradeToVersion(2) and then onUpgradeToVersion(3).
        for (int curVersion = oldVersion + 1; curVersion <= newVersion; curVersion++) {
            onUpgradeToVersion(curVersion);
        }
    }

    /**
     * Does nothing by default; subclasses override it per target version.
     */
    protected void onUpgradeToVersion(int newVersion) {

    }
}
