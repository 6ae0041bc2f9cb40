/*
 * Base for one SQLite table. create builds a CREATE TABLE IF NOT EXISTS statement from the
 * subclass's column description, then adds one index for each column that getIndexColumns names.
 * The table name is pasted directly into every statement.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public abstract class BaseTable {

    private final String _name;

    protected abstract String getColumnsDescription();

    public BaseTable(String name) {
        _name = name;
    }

    public final void create(SQLiteDatabase db) {
        // For a table named calls this produces "CREATE TABLE IF NOT EXISTS calls(_id VARCHAR ...)
        // ".
        String sql = "CREATE TABLE IF NOT EXISTS " + _name + "(" + getColumnsDescription() + ") ";
        Ln.d("fc_db", "BaseTable.create: %s", sql);
        db.execSQL(sql);
        // Runs after the table statement because each index refers to the table.
        createIndices(db);

    }

    private void createIndices(SQLiteDatabase db) {
        String[] cols = getIndexColumns();
        if(cols == null || cols.length == 0)
            return;

        for(String cur : cols) {
            // For table calls and column timevalue this produces "CREATE INDEX IF NOT EXISTS
            // idx_calls_timevalue ON calls(timevalue)".
            String query = String.format("CREATE INDEX IF NOT EXISTS idx_%s_%s ON %s(%s)", _name, cur, _name, cur);
            Ln.d("fc_db", "BaseTable.create index: %s", query);
            db.execSQL(query);

        }

    }

    /**
     * Returning null by default means no indices are created.
     */
    protected String[] getIndexColumns() {
        return null;
    }

    public final String getName() {
        return _name;
    }

    public abstract Cursor getCursor(SQLiteDatabase db);

    public boolean getRecreateOnStart() {
        return false;
    }

    public void clear(SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the table.
        db.delete(_name, null, null);
    }

    public void drop(SQLiteDatabase db) {
        Ln.d("fc_db", "Dropping table: %s", _name);
        db.execSQL("DROP TABLE IF EXISTS " + _name);
    }


    /**
     * Joins each pair as "key value" with ", " between them and skips null entries, for example
     * "_id VARCHAR, n INT".
     */
    public static String createColumnDescritpnin(List<StringPair> cols) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < cols.size(); i++) {
            StringPair cur = cols.get(i);
            if(cur == null)
                continue;

            sb.append(cur.key).append(" ").append(cur.value);
            if(i < (cols.size()-1)) {
                sb.append(", ");
            }
        }


        return sb.toString();
    }
}
