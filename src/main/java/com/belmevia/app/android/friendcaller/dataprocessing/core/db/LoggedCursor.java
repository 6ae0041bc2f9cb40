/*
 * SQLiteCursor that records its query's text when built, while close keeps SQLiteCursor's
 * behaviour.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class LoggedCursor extends SQLiteCursor {
    private final String _query;

    public LoggedCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
                        String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);

        // The text is taken from the SQLiteQuery at construction, before any rows are read.
        _query = query.toString();
    }

    @Override
    public void close() {
        super.close();
    }
}
