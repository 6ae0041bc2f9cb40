/*
 * Tracks missed calls per user id in the missed_calls table, with a count, the latest call time
 * and the first call time. The static insert reads the current row directly with getRecord, adds
 * one to its count and sends the values through the ContentResolver. The provider's insert then
 * fixes FirstTime inside a transaction, copies it onto any call cached in MissedEventHandler,
 * replaces the row and notifies observers. The static remove deletes a user's row through the
 * provider, and query lists every row newest first.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MissedCallTable;
import com.belmevia.lib.android.friendcaller.common.MissedCall;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class MissedCallContentProvider extends ContentProvider {
	private static final String AUTHORITY = "com.belmevia.friendcaller.missedcalls";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);


	@Override
	public int delete(Uri uri, String selection, String[] args) {
		Ln.d("fc_db", "MissedCallContentProvider.delete() - %s / %s", uri, selection);

		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		// Deletes whatever the selection matches, then notifies the incoming URI even when no row
		// was removed.
		int ret = db.delete("missed_calls", selection, args);

		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		Ln.d("fc_db", "MissedCallContentProvider.getType()");
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Ln.d("fc_db", "MissedCallContentProvider.insert() - %s", values);
		long lastTime = 0;

		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		db.beginTransaction();
		// Any exception here is printed and the transaction ends unmarked, so nothing is written,
		// yet the change is still notified and uri returned below.
		try {
			lastTime = values.getAsLong(MissedCallTable.Column.LastTime.getName());
			String id = values.getAsString(MissedCallTable.Column.Userid.getName());
			String [] proj = {MissedCallTable.Column.FirstTime.getName()};
			String where = MissedCallTable.Column.Userid.getName() + "=?";
			Cursor c = db.query("missed_calls", proj, where, new String[] {String.valueOf(id)}, null, null, null);
			// FirstTime is set to this call's LastTime only for a new user id or when the stored
			// FirstTime is 0. Otherwise the stored FirstTime is carried over.
			if(c.moveToFirst()) {
				Long exstingTime = c.getLong(0);
				Ln.d("fc_db", "MissedCallContentProvider.insert() - existing firstTime: %d", exstingTime);
				if(exstingTime == null || exstingTime == 0) {
					values.put(MissedCallTable.Column.FirstTime.getName(), lastTime);
					Ln.d("fc_db", "MissedCallContentProvider.insert() - new firstTime: %d", lastTime);
				} else {
					// Example: stored FirstTime 1000 and a new LastTime 2000 keep FirstTime 1000;
					// a stored 0 would become 2000.
					values.put(MissedCallTable.Column.FirstTime.getName(), exstingTime);
				}

			} else {
				values.put(MissedCallTable.Column.FirstTime.getName(), lastTime);
			}
			c.close();

			// Keeps the copy held by MissedEventHandler in step with the FirstTime about to be
			// written; its other fields are not touched.
			MissedCall call = MissedEventHandler.instance().getCachedCall(id);
			if(call != null) {
				call.firstTime = values.getAsLong(MissedCallTable.Column.FirstTime.getName());
			}

			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(DatabaseHelper.instance().getWritableDatabase(), "missed_calls");
			// Replace overwrites a conflicting row instead of merging, so FirstTime survives only
			// because it was copied into values above.
			ih.replace(values);
			ih.close();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		Ln.d("fc_db", "MissedCallContentProvider.onCreate()");

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args,
			String sort) {
		Ln.d("fc_db", "MissedCallContentProvider.query()");

		SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();
		// Ignores the requested columns, selection, arguments and sort, always returning every row
		// with the latest LastTime first.
		return db.query("missed_calls", null, null, null, null, null, MissedCallTable.Column.LastTime.getName() + " DESC");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		Ln.d("fc_db", "MissedCallContentProvider.update()");
		// No rows change; records are rewritten through insert instead.
		return 0;
	}

	public static void remove(Context ctx, String userid) {
		// Null or empty user ids are ignored.
		if(StringExtra.isNullOrEmpty(userid))
			return ;
		Ln.d("fc_db", "MissedCallContentProvider.remove()");
		ctx.getContentResolver().delete(CONTENT_URI, MissedCallTable.Column.Userid.getName() + "=?", new String[] {userid});
	}

	/**
	 * Example: a stored count of 2 gives 3; no row, or a failed lookup, gives 1. Going through the
	 * resolver lets the provider's insert fill in FirstTime. Exceptions are printed, not thrown.
	 */
	public static void insert(Context ctx, String userid, String firstname, String lastname, String email, long time) {
		int count = 1;
		try {
			MissedCall m = getRecord(userid);
			if(m != null)
				count = m.count + 1;
			Ln.d("fc_db", "MissedCallContentProvider.insert() - update: %s / %s / %d", userid, firstname, count);

			ContentValues values = new ContentValues();
			values.put(MissedCallTable.Column.Userid.getName(), userid);
			values.put(MissedCallTable.Column.Count.getName(), count);
			values.put(MissedCallTable.Column.LastTime.getName(), time);
			values.put(MissedCallTable.Column.Firstname.getName(), firstname);
			values.put(MissedCallTable.Column.Lastname.getName(), lastname);
			values.put(MissedCallTable.Column.Email.getName(), email);

			ctx.getContentResolver().insert(CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the database directly rather than through the provider, returning null when no row
	 * matches or any exception occurs; only the first match becomes a MissedCall.
	 */
	public static MissedCall getRecord(String userid) {
		MissedCall m = null;
		try {
			String query = "SELECT * FROM missed_calls WHERE " +
					MissedCallTable.Column.Userid.getName() + "=?";
			Ln.d("fc_db", "MissedCallTableManager.getRecord() - query: %s", query);

			Cursor c = DatabaseHelper.instance().getReadableDatabase().rawQuery(query, new String[] {String.valueOf(userid)});

			if(!c.moveToFirst()) {
				Ln.d("fc_db", "MissedCallTableManager.getRecord() - record not found -> return null");
				c.close();
				return null;
			}

			m = MissedCall.create(c);
			c.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return m;
	}
}
