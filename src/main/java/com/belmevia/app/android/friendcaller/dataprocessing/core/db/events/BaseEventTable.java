/*
 * Shared schema for event tables, defined by the nine-entry Column enum. getColumnsDescription
 * turns the enum into the CREATE TABLE column list in declaration order. getIndexColumns adds an
 * index on timevalue, and getCursor reads every row ordered by it. Subclasses supply only the
 * table name.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.ArrayList;
import java.util.List;

public class BaseEventTable extends BaseTable {

    /**
     * Not one of the Column entries, so create does not add this column to the table.
     */
    public static final String COL_MISSED_EVENT_COUNT = "missedcount";

    protected BaseEventTable(String name) {
        super(name);
    }

    /**
     * Each entry carries a zero-based index equal to its declaration position, a column name and
     * an SQL type.
     */
    public static enum Column {

        EventId(0, "_id", "VARCHAR UNIQUE PRIMARY KEY"),
        UserId(1, "userid", "VARCHAR"),
        EventType(2, "eventType", "VARCHAR"),
        Timevalue(3, "timevalue", "BIGINT"),
        Duration(4, "duration", "BIGINT"),
        Missed(5, "missed", "BOOLEAN"),
        Status(6, "status", "INT"),
        Description(7, "description", "VARCHAR"),
        ExtraType(8, "extratype", "INT");

        /**
         * Computed on the first call and cached afterwards.
         */
        public static int getCount() {
            if (_count < 0) {
                _count = values().length;
            }
            return _count;
        }

        public String getName() {
            return getName(null);
        }

        public String getName(String alias) {
            if (alias == null)
                return _name;
            else {
                // Qualifies the name for joins: Timevalue.getName("e") gives "e.timevalue".
                StringBuilder sb = new StringBuilder(_name.length() + alias.length() + 1);
                sb.append(alias).append(".").append(_name);
                return sb.toString();
            }
        }

        public int getIdx(boolean zeroBased) {
            // The one-based form adds 1, so Duration gives 5.
            return zeroBased ? _idx : _idx + 1;
        }

        public String getType() {
            return _type;
        }

        Column(int idx, String value, String type, String defaultValue) {
            _idx = idx;
            _type = type;
            _name = value;
            _defaultValue = defaultValue;
        }

        Column(int idx, String value, String type) {
            this(idx, value, type, null);
        }

        private int _idx;
        private String _name;
        private String _type = null;
        private String _defaultValue = null;
        private static String _commaSeparatedString;
        private static String[] _array;
        private static int _count = -1;

        /**
         * Built once and cached. Every call returns the same array instance, so a change made by a
         * caller shows up in later calls.
         */
        public static String[] toStringArray() {
            if (_array == null) {
                Column[] values = Column.values();
                _array = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    Column col = values[i];
                    _array[i] = col.getName();
                }
                return _array;
            }
            return _array;
        }
    }

    @Override
    protected String[] getIndexColumns() {
        return new String[]{
                BaseEventTable.Column.Timevalue.getName()
        };
    }

    @Override
    public Cursor getCursor(SQLiteDatabase db) {
        // No selection, so every row is returned, in ascending timevalue order.
        return db.query(getName(), BaseEventTable.Column.toStringArray(), null, null, null, null, BaseEventTable.Column.Timevalue.getName());
    }

    @Override
    protected String getColumnsDescription() {

        List<StringPair> cols = new ArrayList<StringPair>();
        // values() follows declaration order, which fixes the order of the columns in the created
        // table.
        for (BaseEventTable.Column cur : BaseEventTable.Column.values()) {
            cols.add(new StringPair(cur.getName(), cur.getType()));
        }

        return createColumnDescritpnin(cols);
    }
}
