package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable.Column;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;
import java.util.Map;

/**
 * Provider for the friends and the contacts tables under one authority. A query with a projection
 * or a selection reads one table as it is; one without both gives the joined list that the friend
 * lists show: every friend with the contact of the same email, then the contacts that match no
 * friend, sorted by their lower-case display name.
 */
public class ContactContentProvider extends ContentProvider {

	// ****************************************************************************************************
	// * String constants
	// ****************************************************************************************************
	private static final String PATH_FRIENDS = "friends";
	private static final String PATH_CONTACTS = "contacts";

	// ****************************************************************************************************
	// * Uri definitions
	// ****************************************************************************************************
	private static final String AUTHORITY = "com.belmevia.friendcaller.contacts";

	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public final static Uri CONTENT_URI_FRIENDS = CONTENT_URI.buildUpon().appendPath(PATH_FRIENDS).build();
	public final static Uri CONTENT_URI_CONTACTS = CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS).build();

	private static final int FRIENDS = 1;
	private static final int CONTACTS = 2;

	private static final UriMatcher __uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		__uriMatcher.addURI(AUTHORITY, PATH_FRIENDS, FRIENDS);
		__uriMatcher.addURI(AUTHORITY, PATH_CONTACTS, CONTACTS);
	}

	/**
	 * The friend and the contact columns of a joined row, in the layout of
	 * GroupUnknownFriendsCursor, which is merged behind it.
	 */
	private static final Column[] __joinedColumns = { Column.UserId, Column.Firstname, Column.Lastname, Column.Email,
			Column.UserType, Column.Confirmed, Column.Status, Column.StatusOrder, Column.FacebookId, Column.ImageSmall,
			Column.ImageLarge, Column.ModTime };

	// ****************************************************************************************************
	// * Overridden methods
	// ****************************************************************************************************
	@Override
	public boolean onCreate() {
		Ln.d("fc_db", "ContactContentProvider.onCreate()");
		return true;
	}

	@Override
	public String getType(Uri uri) {
		Ln.d("fc_db", "ContactContentProvider.getType()");
		return null;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Ln.d("fc_db", "ContactContentProvider.query() - %s", uri);
		SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

		Cursor c;
		if (projection == null && selection == null) {
			c = db.rawQuery(getJoinedQuery(), null);
			// The joined list reads both tables, so it watches the root and with it both paths.
			c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		} else {
			c = db.query(getTablename(uri), projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Ln.d("fc_db", "ContactContentProvider.insert() - uri: %s", uri);
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		InsertHelper ih = new InsertHelper(db, getTablename(uri));
		ih.replace(values);
		ih.close();
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		int count = db.update(getTablename(uri), values, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Ln.d("fc_db", "ContactContentProvider delete() - %s / %s", uri, selection);
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		int count = db.delete(getTablename(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * The values are the server's complete list, so they replace the table's rows in one
	 * transaction. On a failure nothing changes and 0 is returned.
	 */
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		if (values == null) {
			Ln.w("fc_db", "* * * Warning: ContactContentProvider.bulkInsert() - values are null!");
			return 0;
		}
		final String tableName = getTablename(uri);
		Ln.d("fc_db", "ContactContentProvider.bulkInsert() - %s / %d", tableName, values.length);

		int count = 0;
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		InsertHelper ih = new InsertHelper(db, tableName);
		db.beginTransaction();
		try {
			db.delete(tableName, null, null);
			for (ContentValues cur : values) {
				if (cur != null && ih.replace(cur) >= 0) {
					++count;
				} else if (cur != null) {
					throw new SQLException("bulkInsert: a row could not be written to " + tableName);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			db.endTransaction();
			ih.close();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// ****************************************************************************************************
	// * Queries
	// ****************************************************************************************************
	private static String getJoinedQuery() {
		final String f = FriendTable.NAME;
		final String k = ContactTable.NAME;
		final String columns = Column.toSelectList(f, __joinedColumns) + "," + Column.toSelectList(k, __joinedColumns);

		final String friends = "SELECT " + Column.UserId.getName(f) + " AS " + Column.UserId.getName() + "," + columns
				+ "," + getSortName(f) + " AS " + FriendTable.COL_SORT_NAME
				+ " FROM " + f + " LEFT JOIN " + k + " ON " + Column.Email.getName(k) + "=" + Column.Email.getName(f);
		final String contacts = "SELECT " + Column.UserId.getName(k) + " AS " + Column.UserId.getName() + "," + columns
				+ "," + getSortName(k) + " AS " + FriendTable.COL_SORT_NAME
				+ " FROM " + k + " LEFT JOIN " + f + " ON " + Column.Email.getName(f) + "=" + Column.Email.getName(k)
				+ " WHERE " + Column.UserId.getName(f) + " IS NULL";

		return friends + " UNION ALL " + contacts + " ORDER BY " + FriendTable.COL_SORT_NAME;
	}

	/**
	 * The display name of JoinedContact in lower case: "first last", or the email when both are
	 * empty.
	 */
	private static String getSortName(String table) {
		return "lower(coalesce(nullif(trim(ifnull(" + Column.Firstname.getName(table) + ",'') || ' ' || ifnull("
				+ Column.Lastname.getName(table) + ",'')),''), " + Column.Email.getName(table) + "))";
	}

	/**
	 * Returns null for any uri outside the two paths.
	 */
	private static String getTablename(Uri uri) {
		switch (__uriMatcher.match(uri)) {
		case FRIENDS:
			return FriendTable.NAME;
		case CONTACTS:
			return ContactTable.NAME;
		default:
			return null;
		}
	}

	// ****************************************************************************************************
	// * Static helpers
	// ****************************************************************************************************

	/**
	 * Returns null, not an empty array, for a null or empty list; the callers then skip the
	 * insert. An empty email or Facebook id is written as NULL, as both columns are unique.
	 */
	public static ContentValues[] toContentValues(List<ContactData> data) {
		if (data == null || data.isEmpty()) {
			return null;
		}

		ContentValues[] ret = new ContentValues[data.size()];
		for (int i = 0; i < data.size(); ++i) {
			final ContactData cur = data.get(i);
			ContentValues values = new ContentValues();
			values.put(Column.UserId.getName(), cur.userid);
			values.put(Column.Email.getName(), StringExtra.isNullOrEmpty(cur.eMail) ? null : cur.eMail);
			values.put(Column.Firstname.getName(), cur.firstname);
			values.put(Column.Lastname.getName(), cur.name);
			values.put(Column.Country.getName(), cur.country);
			values.put(Column.City.getName(), cur.city);
			values.put(Column.Street.getName(), cur.street);
			values.put(Column.Zip.getName(), cur.zipCode);
			values.put(Column.Language.getName(), cur.language);
			values.put(Column.PhoneMobile.getName(), cur.phoneMobile);
			values.put(Column.PhoneHome.getName(), cur.phoneHome);
			values.put(Column.PhoneWork.getName(), cur.phoneWork);
			values.put(Column.PhoneOther.getName(), cur.phoneOther);
			if (cur.status != null) {
				values.put(Column.Status.getName(), cur.status.value());
			}
			values.put(Column.Confirmed.getName(), cur.confirmedToUser);
			values.put(Column.UserType.getName(), cur.userType);
			values.put(Column.Owner.getName(), cur.groupOwner);
			values.put(Column.AllowUpdateByMember.getName(), cur.allowUpdatesByMember);
			values.put(Column.FacebookId.getName(), StringExtra.isNullOrEmpty(cur.openId_fb) ? null : cur.openId_fb);
			values.put(Column.ImageLarge.getName(), cur.imageLarge);
			values.put(Column.ModTime.getName(), cur.modTime);
			ret[i] = values;
		}
		return ret;
	}

	/**
	 * Returns null when the id is empty, no row matches or the query throws.
	 */
	public static ContactData getContactDataById(Context context, Uri uri, String userid) {
		return getContactData(context, uri, Column.UserId, userid);
	}

	public static ContactData getContactDataByEmail(Context context, Uri uri, String email) {
		return getContactData(context, uri, Column.Email, email);
	}

	private static ContactData getContactData(Context context, Uri uri, Column column, String value) {
		if (StringExtra.isNullOrEmpty(value)) {
			return null;
		}
		Cursor c = null;
		try {
			// The selection takes the plain-table path, so ContactData reads the columns in
			// table order.
			c = context.getContentResolver().query(uri, null, column.getName() + "=?", new String[] { value }, null);
			if (c != null && c.moveToFirst()) {
				return new ContactData(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return null;
	}

	public static boolean exists(Context context, Uri uri, String userid) {
		if (StringExtra.isNullOrEmpty(userid)) {
			return false;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { Column.UserId.getName() },
					Column.UserId.getName() + "=?", new String[] { userid }, null);
			return c != null && c.getCount() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		return false;
	}

	public static boolean isContactAvailable(Context context, Uri uri, String userid) {
		return exists(context, uri, userid);
	}

	/**
	 * Writes the online status of each friend in the map in one transaction, then notifies the
	 * friends' observers once.
	 */
	public static void updateStatus(Context context, Map<String, OnlineStatus> statusMap) {
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			final String where = Column.UserId.getName() + "=?";
			for (Map.Entry<String, OnlineStatus> cur : statusMap.entrySet()) {
				values.put(Column.Status.getName(), cur.getValue().value());
				db.update(FriendTable.NAME, values, where, new String[] { cur.getKey() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		context.getContentResolver().notifyChange(CONTENT_URI_FRIENDS, null);
	}
}
