/*
 * Event table named "calls" with BaseEventTable's schema. The protected constructor lets
 * subclasses choose another name.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

public class CallTable extends BaseEventTable {

    public static final String NAME = "calls";

    public CallTable() {
        this(NAME);
    }

    protected CallTable(String tableName) {
        super(tableName);
    }
}
