/*
 * Stores media entries for message events in the mediacache table and mirrors each one into the
 * MessageMediaCache in-memory map. Callers write through the static replace, which turns an
 * ILocalMedia into ContentValues and inserts through the ContentResolver. They read through
 * getDataById, which queries by event id and rebuilds the first row with createLocalMedia. Insert
 * writes inside a transaction, then updates the memory cache and notifies observers if the URI
 * asks for it.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MediaCacheTable;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageMediaCache;
import com.belmevia.lib.android.friendcaller.common.ILocalMedia;
import com.belmevia.lib.android.friendcaller.common.SimpleLocalMedia;
import com.belmevia.lib.android.friendcaller.util.extra.UriExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

public class MediaCacheContentProvider extends ContentProvider {
	private static final String AUTHORITY = "com.belmevia.friendcaller.mediacache";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Query parameter that replace writes and insert reads to decide whether observers of
	 * CONTENT_URI are notified.
	 */
	private static final String __paramNotify = "notify";


	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Only logs; no rows are removed and zero is reported.
		Ln.d("fc_db", "MediaCacheContentProvider delete() - %s / %s / %s", uri, selection, args);

		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Ln.d("fc_db", "MediaCacheContentProvider.getType()");
		return null;
	}

	/**
	 * The in-memory cache update below runs only when the database write succeeded. A failed
	 * write is printed and null is returned, not thrown.
	 */
	@Override
	public synchronized Uri insert(final Uri uri, final ContentValues values) {
		Ln.d("fc_db", "MediaCacheContentProvider.insert()... - %s / %s", uri, values);

		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "mediacache");
		db.beginTransaction();
		try {
			// replace returns -1 on error; returning here skips setTransactionSuccessful, so the
			// finally block rolls back and the memory cache is left untouched.
			if(ih.replace(values) < 0)
				return null;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so the transaction is always ended
			// and the helper closed.
			db.endTransaction();
			ih.close();
		}

		// The cache entry is keyed by event id and built from the same values just written; type
		// and key are not carried into MediaStruct.
		String id = values.getAsString(MediaCacheTable.Column.EventId.getName());
		String media = values.getAsString(MediaCacheTable.Column.Media.getName());
		String thumb = values.getAsString(MediaCacheTable.Column.MediaThumb.getName());
		String text = values.getAsString(MediaCacheTable.Column.MediaText.getName());

		MessageMediaCache.MediaStruct s = new MessageMediaCache.MediaStruct(media, thumb, text);

		MessageMediaCache.instance().put(id, s);

		Ln.d("fc_db", "MediaCacheContentProvider.insert() - id: %s; cache: %s; cacheSize: %d", id, s, MessageMediaCache.instance().size());

		// With false as the default, a URI without the notify parameter sends no notification.
		boolean notify = UriExtra.getBooleanParameter(uri, __paramNotify, false);
		if(notify ) {
			// Observers are told about the base CONTENT_URI, not the incoming URI with its query
			// parameter.
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}

		return uri;
	}

	@Override
	public boolean onCreate() {
		Ln.d("fc_db", "MediaCacheContentProvider.onCreate()");
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		Ln.d("fc_db", "MediaCacheContentProvider.update()");
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args,
			String sort) {
		Ln.d("fc_db", "MediaCacheContentProvider.query() - %s", uri);
		SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

		// Columns, selection, arguments and sort go to SQLite unchanged.
		return db.query("mediacache", columns, selection, args, null, null, sort);
	}


	public static void replace(Context ctx, ILocalMedia data, boolean notify) {
		Uri uri = CONTENT_URI.buildUpon().
				appendQueryParameter(__paramNotify, Boolean.toString(notify)).
				build();
		ContentValues values = toContentValues(data);
		// A null item produces no values, so nothing is inserted.
		if(values != null)
			ctx.getContentResolver().insert(uri, values);
	}

	/**
	 * Returns null for a null id, no matching row, or a failed query; with several matches only
	 * the first row is read. The finally block closes the cursor on every path.
	 */
	public static ILocalMedia getDataById(Context ctx, String id) {
		Ln.d("fc_db", "MediaCacheContentProvider.getDataById() - %s", id);
		if(id == null)
			return null;

		ILocalMedia ret = null;
		Cursor c = null;
		try {
			final String selection = MediaCacheTable.Column.EventId.getName() + "=?";
			c = ctx.getContentResolver().query(CONTENT_URI, null, selection, new String[] {id}, null);
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				ret = MediaCacheContentProvider.createLocalMedia(c);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		return null;
	}

	/**
	 * The cursor must already sit on a row. Any read error is printed and null returned rather
	 * than a partly filled object.
	 */
	static public ILocalMedia createLocalMedia(Cursor c) {
		ILocalMedia ret = null;
		try {
			SimpleLocalMedia media = new SimpleLocalMedia();
			media.mediaId = c.getString(c.getColumnIndex(MediaCacheTable.Column.EventId.getName()));
			media.mediaText = c.getString(c.getColumnIndex(MediaCacheTable.Column.MediaText.getName()));
			media.mediaThumbUri = c.getString(c.getColumnIndex(MediaCacheTable.Column.MediaThumb.getName()));
			media.mediaUri = c.getString(c.getColumnIndex(MediaCacheTable.Column.Media.getName()));

			String mediakey = c.getString(c.getColumnIndex(MediaCacheTable.Column.Key.getName()));
			String mediaType = c.getString(c.getColumnIndex(MediaCacheTable.Column.Type.getName()));
			// Type first, key second: the same order toContentValues uses when splitting
			// getMediaTypeAndKey.
			media.mediaTypeAndKey = new StringPair(mediaType, mediakey);

			ret = media;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Inverse of createLocalMedia, one column per ILocalMedia getter; a null item gives null.
	 */
	private static ContentValues toContentValues(ILocalMedia item) {
		if(item == null)
			return null;

		ContentValues ret = new ContentValues();
		// getMediaTypeAndKey must not return null, since first() and second() are called on it
		// unchecked.
		final StringPair typeAndKey = item.getMediaTypeAndKey();

		ret.put(MediaCacheTable.Column.EventId.getName(), item.getMediaId());
		ret.put(MediaCacheTable.Column.Type.getName(), typeAndKey.first());
		ret.put(MediaCacheTable.Column.Key.getName(), typeAndKey.second());
		ret.put(MediaCacheTable.Column.Media.getName(), item.getMediaUri());
		ret.put(MediaCacheTable.Column.MediaThumb.getName(), item.getMediaThumbUri());
		ret.put(MediaCacheTable.Column.MediaText.getName(), item.getMediaText());

		return ret;
	}

}
