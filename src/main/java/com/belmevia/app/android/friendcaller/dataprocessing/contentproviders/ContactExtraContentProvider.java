/*
 * Stores per-user extra data, such as a favorite flag and a modification time, in the
 * contact_extra table and serves it through a content provider. Writes go through the static
 * insert helper, which adds a notify query parameter to CONTENT_URI. The provider's insert then
 * upserts the row and copies the favorite flag and modification time into the object held by the
 * contact extra provider, so the database and that in-memory data change together. Queries return
 * every row of the table.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactExtraTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactExtraTable.Column;
import com.belmevia.app.android.friendcaller.dataprocessing.favorites.ContactExtraProvider;
import com.belmevia.lib.android.friendcaller.util.extra.UriExtra;
import com.belmevia.lib.androidlog.Ln;

public class ContactExtraContentProvider extends ContentProvider {

	// ****************************************************************************************************
	// * String constants
	// ****************************************************************************************************
	private static final String __paramNotify = "notify";

	// ****************************************************************************************************
	// * Uri definitions
	// ****************************************************************************************************
	private static final String AUTHORITY = "com.belmevia.friendcaller.contactextra";

	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	
	/**
	 * Builds values keyed by the user id and favorite column names but adds no mod-time entry, so
	 * inserting them sets the cached modTime to 0. Example: ("42", true) gives {user id "42",
	 * favorite true}.
	 */
	public static ContentValues toFavoriteContentValues(String id, boolean isFavorite) {
		ContentValues values = new ContentValues();
		values.put(Column.UserId.getName(), id);
		values.put(Column.Favorite.getName(), isFavorite);
		return values;
	}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	Ln.d("fc_db", "ContactExtraContentProvider.delete()");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
    	Ln.d("fc_db", "ContactExtraContentProvider.getType()");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Ln.d("fc_db", "ContactExtraContentProvider.insert() - %s", values);
        
        SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
        try {
            db.beginTransaction();
            
            final String id = values.getAsString(Column.UserId.getName());
            final Boolean isFavorite = values.getAsBoolean(Column.Favorite.getName());
            final Long modTime = values.getAsLong(Column.ModTime.getName());
            
            // Tries an update keyed by user id first and inserts only when no row changed, so this
            // path keeps at most one row per user id.
            long ret = db.update("contact_extra", values, Column.UserId.getName() + "=?", new String[] { String.valueOf(id) });
            
            if(ret <= 0){
            	Ln.d("fc_db", "ContactExtraContentProvider.update() - failed -> try to insert...");
            	ret = db.insert("contact_extra", null, values);
            	Ln.d("fc_db", "ContactExtraContentProvider.update() - failed -> try to insert... - done: %d", ret);
            }

            // Save data in local cache also
            ContactExtraProvider.Data data = Providers.getContactExtraProvider().get(id, true);
            data.isFavorite = isFavorite != null ? isFavorite : false;
            data.modTime = modTime != null ? modTime : 0;
            
            // Reached only when the database and cache steps all succeed. Any exception skips it
            // and is printed, and endTransaction then rolls back the update or insert, though the
            // cache may already hold the new values.
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // This runs in finally, so observers hear of the change even when the write was rolled
            // back. It is sent only when the URI carries notify=true.
            boolean notify = UriExtra.getBooleanParameter(uri, __paramNotify, false);
            if(notify){
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
    	Ln.d("fc_db", "ContactExtraContentProvider.onCreate()");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	Ln.d("fc_db", "ContactExtraContentProvider.query()");

        // Projection, selection and sort order are ignored, so every column of every contact_extra
        // row comes back. The notification URI lets the cursor see changes announced by insert.
        Cursor cursor = DatabaseHelper.instance().getReadableDatabase().query("contact_extra", ContactExtraTable.Column.toStringArray(), null, null, null, null, null);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

	@Override
	public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
		Ln.d("fc_db", "ContactProvider update");
		
        return 0;
	}
	
	public static Uri insert(Context context, ContentValues values, boolean notify) {
		Uri uri = CONTENT_URI.buildUpon().appendQueryParameter(__paramNotify, Boolean.toString(notify)).build();
		return context.getContentResolver().insert(uri, values);
	}
	
}
