/*
 * Table "mediacache", with six columns. Each row is keyed by _id, holds a unique mediakey, and
 * stores a media type, the media, a thumbnail and text. The Column enum supplies the schema, the
 * cached column-name array and a comma-separated select list. The base class creates no indices
 * for this table, getCursor returns rows in no set order, and getRecreateOnStart stays false.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.ArrayList;
import java.util.List;

public class MediaCacheTable extends BaseTable {

    public static final String NAME = "mediacache";

    public MediaCacheTable() {
        super(NAME);
    }

    /**
     * Column entries mirror the table layout; the index matches each entry's declaration position.
     */
    public static enum Column {

        EventId(0, "_id", "VARCHAR UNIQUE PRIMARY KEY"),
        /**
         * Because of UNIQUE, SQLite rejects a second row with the same media key.
         */
        Key(1, "mediakey", "VARCHAR UNIQUE"),
        Type(2, "mediatype", "VARCHAR"),
        Media(3, "media", "VARCHAR"),
        MediaThumb(4, "mediathumb", "VARCHAR"),
        MediaText(5, "mediatext", "VARCHAR");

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
                // Qualifies the name with a table alias, for example "m.mediakey".
                StringBuilder sb = new StringBuilder(_name.length() + alias.length() + 1);
                sb.append(alias).append(".").append(_name);
                return sb.toString();
            }
        }

        /**
         * The one-based form suits positional use; Media gives 4.
         */
        public int getIdx(boolean zeroBased) {
            return zeroBased ? _idx : _idx + 1;
        }

        public String getType() {
            return _type;
        }

        Column(int idx, String value, String type, String defaultValue) {
            _idx = idx;
            _type = type;
            _name = value;
        }

        Column(int idx, String value, String type) {
            this(idx, value, type, null);
        }

        private int _idx;
        private String _name;
        private String _type = null;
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

        /**
         * Joins the column names with "," and no spaces, optionally prefixed by an alias. For
         * example, toSelectList("m", Key, Type) gives "m.mediakey,m.mediatype".
         */
        public static String toSelectList(String alias, Column... columns) {
            if (alias == null) {
                alias = "";
            }
            // Only an explicit null selects every column. A call with no column arguments passes
            // an empty array and yields an empty string.
            if (columns == null) {
                columns = Column.values();
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                Column col = columns[i];
                // An empty alias is turned back into null because getName("") would produce
                // ".mediakey".
                sb.append(col.getName(alias.length() == 0 ? null : alias));
                if (i < columns.length - 1) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }

    }

    @Override
    public boolean getRecreateOnStart() {
        return false;
    }

    @Override
    public Cursor getCursor(SQLiteDatabase db) {
        // No selection and no ordering, so every row is returned in the order SQLite chooses.
        return db.query(getName(), Column.toStringArray(), null, null, null, null, null);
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
