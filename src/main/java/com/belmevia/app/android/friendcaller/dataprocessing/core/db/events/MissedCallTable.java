/*
 * Table "missed_calls", holding one row per user. The user id is stored as the _id primary key,
 * alongside the first and last times, a count, a first name, a last name and an email. The Column
 * enum defines the schema and the cached column-name array. getCursor reads every row with the
 * most recent lasttime first.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.ArrayList;
import java.util.List;

public class MissedCallTable extends BaseTable {

    public static final String NAME = "missed_calls";

    public MissedCallTable() {
        super(NAME);
    }

    public static enum Column {

        /**
         * The user id goes into the _id primary key, so a user can appear in only one row.
         */
        Userid(0, "_id", "VARCHAR UNIQUE PRIMARY KEY"),
        FirstTime(1, "firsttime", "BIGINT"),
        LastTime(2, "lasttime", "BIGINT"),
        Count(3, "count", "INT"),
        Firstname(4, "firstname", "VARCHAR"),
        Lastname(5, "lastname", "VARCHAR"),
        Email(6, "email", "VARCHAR");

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
                // Qualifies the name with an alias, for example "m.lasttime".
                StringBuilder sb = new StringBuilder(_name.length() + alias.length() + 1);
                sb.append(alias).append(".").append(_name);
                return sb.toString();
            }
        }

        public int getIdx(boolean zeroBased) {
            // The one-based form adds 1, so Count gives 4.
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

        private final int _idx;
        private final String _name;
        private final String _type;
        private String _defaultValue = null;
        private static String _commaSeparatedString;
        private static String[] _array;
        private static int _count = -1;

        /**
         * Built once and cached. Every call returns the same array instance, so callers must not
         * modify it.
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
    public Cursor getCursor(SQLiteDatabase db) {
        // Sorts descending, so a row with lasttime 200 comes before one with 100.
        return db.query(getName(), Column.toStringArray(), null, null, null, null, Column.LastTime.getName() + " DESC");
    }

    @Override
    protected String getColumnsDescription() {

        List<StringPair> cols = new ArrayList<StringPair>();
        // Declaration order of the enum sets the column order of the created table.
        for (Column cur : Column.values()) {
            cols.add(new StringPair(cur.getName(), cur.getType()));
        }

        return createColumnDescritpnin(cols);
    }
}
