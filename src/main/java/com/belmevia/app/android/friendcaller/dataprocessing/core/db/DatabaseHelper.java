/*
 * Opens the per-account SQLite database through SQLiteOpenHelper and keeps one shared helper that
 * callers reach through instance(). Construction registers a fixed list of BaseTable objects,
 * opens the file, drops the tables flagged for recreation and then creates and verifies every
 * table. If instance() finds no helper or a closed database, it re-initialises with the last login
 * email from GlobalPrefs. The clear, create, drop and recreate methods act on one named table, or
 * on all registered tables in registration order when the name is null. Every cursor opened
 * through this helper is built by LoggedCursorFactory.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactExtraTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.CallTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MediaCacheTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageUploadTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MissedCallTable;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens one SQLite file per account, named "com.belmevia.friendcaller." followed by the account. It
 * keeps a single shared instance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; onUpgrade only logs, so raising this value runs no schema change
     * here.
     */
    private static final int VERSION = 1;
    /**
     * Replaced by each successful init; instance() reads it and may rebuild it.
     */
    private static DatabaseHelper __instance = null;
    /**
     * Holds the same name that is passed to the super constructor, and getDatabaseName returns it.
     */
    public String _dbName;
    /**
     * LinkedHashMap keeps registration order, so the bulk operations run in that order; a second
     * table with the same name would replace the value but keep the original position.
     */
    private final Map<String, BaseTable> _tables = new LinkedHashMap<String, BaseTable>();

    private DatabaseHelper(Context context, String account) {
        super(context, "com.belmevia.friendcaller." + account, new LoggedCursorFactory(), VERSION);
        Ln.d("fc_db", "DatabaseHelper.<init>");

        _dbName = "com.belmevia.friendcaller." + account;
        initTables();
    }

    /**
     * Returns null only when there is no usable helper and no stored login email. Otherwise it
     * re-runs init and returns whatever __instance holds afterwards, which is the old value if
     * init failed.
     */
    public static DatabaseHelper instance() {
        DatabaseHelper result = null;
        // getReadableDatabase opens the database if it is not already open.
        if (__instance == null || !__instance.getReadableDatabase().isOpen()) {
            Ln.e("fc_db", "* * * Error: DatabaseHelper is not initialized!");
            String lastAccount = GlobalPrefs.instance().getString(
                    "key_login_email", null);
            if (lastAccount == null) {
                return result;
            }

            Ln.e("fc_db", "* * * Warning: DatabaseHelper.instance() - Fallback: initialize with last known user: %s", lastAccount);

            // The boolean from init is ignored; the result is read back from __instance below.
            DatabaseHelper.init(FriendCallerApp.getAppContext(), lastAccount);
        }

        result = __instance;
        return result;
    }

    /**
     * Returns false for a null or empty account, or when the constructor throws; in both cases the
     * previous __instance is left untouched.
     */
    public static boolean init(Context context, String account) {
        boolean result = true;

        try {
            if (StringExtra.isNullOrEmpty(account)) {
                Ln.e("fc_db", "* * * Error: DatabaseHelper.init() - account is null or empty!");
                result = false;
            } else {
                __instance = new DatabaseHelper(context, account);
                result = true;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getDatabaseName() {
        return _dbName;
    }

    /**
     * The first getWritableDatabase call triggers onCreate on a new file. Flagged tables are then
     * dropped and every table is created again, so create runs on every construction and not only
     * for a new file.
     */
    private void initTables() {
        addTable(new FriendTable());
        addTable(new ContactTable());
        addTable(new ContactExtraTable());
        addTable(new CallTable());
        addTable(new MessageTable());
        addTable(new MessageUploadTable());
        addTable(new MediaCacheTable());
        addTable(new MissedCallTable());

        // Dropping comes before create so that flagged tables come back empty in the create step
        // below.
        handleRecreateOnStart(getWritableDatabase());
        create(getWritableDatabase(), null);
    }

    /**
     * Drops all tables that are flagged to be recreated on start.
     */
    private void handleRecreateOnStart(SQLiteDatabase db) {
        Iterator<BaseTable> it = _tables.values().iterator();
        while (it.hasNext()) {
            BaseTable cur = it.next();
            if (cur.getRecreateOnStart()) {
                cur.drop(db);
            }
        }
    }

    /**
     * Runs only when the database file has no version yet; it creates every registered table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Ln.d("fc_db", "DatabaseHelper.onCreate()");
        create(db, null);
        Ln.d("fc_db", "DatabaseHelper.onCreate() - done");
    }

    /**
     * No migration happens here; a version change leaves the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Ln.d("fc_db", "DatabaseHelper.onUpgrade()");
    }

    /**
     * Clears the given table, or all tables if tableName is null.
     */
    public void clear(SQLiteDatabase db, String tableName) {
        // A name that is not registered is ignored without logging.
        if (tableName != null) {
            BaseTable toDelete = _tables.get(tableName);
            if (toDelete != null) {
                toDelete.clear(db);
            }
        } else {
            Iterator<BaseTable> it = _tables.values().iterator();
            while (it.hasNext()) {
                BaseTable cur = it.next();
                cur.clear(db);
            }
        }
    }

    /**
     * With a null name every table is dropped before any is created; an unregistered name only
     * produces the two log lines.
     */
    public void recreate(SQLiteDatabase db, String tableName) {
        Ln.d("fc_db", "Recreating table: %s...", tableName);
        drop(db, tableName);
        create(db, tableName);
        Ln.d("fc_db", "Recreating table: %s... - done", tableName);
    }

    /**
     * Creates the given table, or all tables if tablename is null.
     */
    public void create(SQLiteDatabase db, String tablename) {
        if (tablename != null) {
            BaseTable table = _tables.get(tablename);
            if (table != null) {
                internalCreateTable(db, table);
            }
        } else {
            Iterator<BaseTable> it = _tables.values().iterator();
            while (it.hasNext()) {
                BaseTable cur = it.next();
                internalCreateTable(db, cur);
            }
        }
    }

    /**
     * Drops the given table, or all tables if tableName is null.
     */
    public void drop(SQLiteDatabase db, String tableName) {
        if (tableName != null) {
            BaseTable toDelete = _tables.get(tableName);
            if (toDelete != null) {
                toDelete.drop(db);
            }
        } else {
            Iterator<BaseTable> it = _tables.values().iterator();
            while (it.hasNext()) {
                BaseTable cur = it.next();
                cur.drop(db);
            }
        }
    }

    /**
     * Null tables are skipped; the name from getName is both the map key and the lookup key for
     * the by-name methods.
     */
    private void addTable(BaseTable table) {
        if (table != null) {
            _tables.put(table.getName(), table);
        }
    }

    /**
     * Creates the table, retrying up to three times until it exists.
     */
    private boolean internalCreateTable(SQLiteDatabase db, BaseTable table) {
        boolean result = false;
        // This allows three attempts in total. Each failure sleeps 500 ms and decrements the
        // counter (fail → 2, fail → 1, fail → 0, stop), so a table that never appears blocks for
        // about 1.5 s. The false result is ignored by create.
        int trialsLeft = 3;

        do {
            table.create(db);
            result = checkExistence(db, table.getName());
            if (!result) {
                Ln.e("fc_db", "* * * Error - Creation of table failed: %s - retrying...", table.getName());
                ThreadExtra.sleep(500);
                trialsLeft--;
            } else {
                Ln.e("fc_db", "Successfully created table: %s", table.getName());
            }
        } while (!result && trialsLeft > 0);

        return result;
    }

    /**
     * sqlite_master lists tables, indexes, views and triggers, so any schema object with this name
     * counts as existing. Any exception yields false.
     */
    public boolean checkExistence(SQLiteDatabase db, String tablename) {
        boolean result = false;

        try {
            if (db == null || StringExtra.isNullOrEmpty(tablename)) {
                result = false;
            } else {
                String query = "SELECT name FROM sqlite_master WHERE name=?";
                Cursor c = db.rawQuery(query, new String[]{tablename});
                result = c.moveToFirst();
                Ln.d("fc_db", "checkExistence: %s - %b", tablename, result);
                c.close();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Attached in the constructor, so every cursor from this helper's database is a LoggedCursor.
     */
    private static class LoggedCursorFactory implements SQLiteDatabase.CursorFactory {
        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
                                SQLiteQuery query) {
            return new LoggedCursor(db, masterQuery, editTable, query);
        }

    }

}
