/*
 * Contract for a row filter: a per-row pass decision, a context label and an id.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.core;

import android.content.Context;
import android.database.Cursor;

public interface ICursorFilter {

    public boolean letPass(Cursor cursor);

    public String toString(Context context);

    public int getFilterId();
}
