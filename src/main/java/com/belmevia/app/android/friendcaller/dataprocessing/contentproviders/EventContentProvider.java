/*
 * Stores call, message and message-upload events in three tables and serves them through one
 * content provider whose URI path selects the table. Static helpers build those URIs, turn Event
 * objects into ContentValues and call the resolver, which routes back into the provider's insert,
 * delete and query. Two query parameters steer the work: notify makes insert send a change
 * notification, and grouped makes the unfiltered query return one row per user. A query without a
 * selection joins the friend table and keeps only friend or '+'-prefixed user ids. A query with a
 * selection reads the plain table.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageUploadTable;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageStatusCache;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.Event;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.UriExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.List;

public class EventContentProvider extends ContentProvider {

	// ****************************************************************************************************
	// * String constants
	// ****************************************************************************************************
	private static final String PATH_CALLS = "calls";
	/**
	 * The PATTERN constants also serve as the table names for calls and messages in getTablename.
	 * The upload table takes its name from MessageUploadTable instead.
	 */
	private static final String PATTERN_CALLS = "calls";

	private static final String PATH_MESSAGES = "messages";
	private static final String PATTERN_MESSAGES = "messages";

	private static final String PATH_MESSAGES_UPLOAD = "messages_upload";
	private static final String PATTERN_MESSAGES_UPLOAD = "messages_upload";
	
	private static final String __paramNotify = "notify";
	private static final String __paramGrouped = "grouped";

	// ****************************************************************************************************
	// * Uri definitions
	// ****************************************************************************************************
	private static final String AUTHORITY = "com.belmevia.friendcaller.events";

	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int CALLS = 1;
	private static final int MESSAGES = 2;
	private static final int MESSAGES_UPLOAD = 3;

	/**
	 * UriMatcher compares only the path, so the notify and grouped query parameters never change
	 * which table a URI maps to.
	 */
	private static final UriMatcher __uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		__uriMatcher.addURI(AUTHORITY, PATTERN_CALLS, CALLS);
		__uriMatcher.addURI(AUTHORITY, PATTERN_MESSAGES, MESSAGES);
		__uriMatcher.addURI(AUTHORITY, PATTERN_MESSAGES_UPLOAD, MESSAGES_UPLOAD);
	}

	// ****************************************************************************************************
	// * Construction
	// ****************************************************************************************************
	public EventContentProvider() {

	}

	// ****************************************************************************************************
	// * Overridden methods
	// ****************************************************************************************************
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Ln.d("fc_db", "EventContentProvider delete() - %s / %s / %s", uri, selection, selectionArgs);
		
		// A URI outside the three patterns gives a null table name. This method sends no
		// notification; the static delete helpers call notifyChange themselves when asked.
		String tableName = getTablename(uri);
	    SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
	    return db.delete(tableName, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		Ln.d("fc_db", "EventContentProvider.getType()");
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Ln.d("fc_db", "EventContentProvider.insert() - uri: %s", uri);
		final String tableName = getTablename(uri);

		Boolean notify = UriExtra.getBooleanParameter(uri, __paramNotify, false);
		
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		// InsertHelper.replace runs INSERT OR REPLACE, so a row that clashes with an existing one
		// on a unique key replaces it. The method returns null rather than a row URI.
		InsertHelper ih = new InsertHelper(db, tableName);
		try {
			ih.replace(values);
		} finally {
			ih.close();
		}
		if(notify){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return null;
	}

	@Override
	public boolean onCreate() {
		Ln.d("fc_db", "EventContentProvider.onCreate()");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
	        String[] selectionArgs, String sortOrder) {
		Ln.d("fc_db", "EventContentProvider.query() - %s", uri);
		boolean isGrouped = UriExtra.getBooleanParameter(uri, __paramGrouped, false);
		final String tableName = getTablename(uri);

		String cursorQuery;
		Cursor c;
		SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

		// With no selection, the raw joined query adds friend columns and filters rows, ignoring
		// projection and sortOrder. With a selection, the plain table is queried with the caller's
		// arguments, so events of non-friends are kept too.
		if (selection == null) {
			cursorQuery = getCursorQuery(uri, tableName, isGrouped);
			c = db.rawQuery(cursorQuery, null);
		} else {
			c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		}

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		String tableName = getTablename(uri);


		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		return db.update(tableName, values, where, whereArgs);
	}

	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
		if (values == null) {
			Ln.w("fc_db", "* * * Warning: EventContentProvider.bulkInsert() - values are null!");
			return 0;
		}
		final String tableName = getTablename(uri);

		Ln.d("fc_db", "EventContentProvider.bulkInsert() - %s / %d", tableName, values.length);
		int count = 0;
		final long start = System.currentTimeMillis();
		SQLiteDatabase db = DatabaseHelper.instance().getWritableDatabase();
		InsertHelper ih = new InsertHelper(db, tableName);
		try {
			// The column positions used for binding are looked up once, before the loop, rather
			// than once per row.
			final int idxEventId = BaseEventTable.Column.EventId.getIdx(false);
			final int idxUserId = BaseEventTable.Column.UserId.getIdx(false);
			final int idxEventType = BaseEventTable.Column.EventType.getIdx(false);
			final int idxTimeValue = BaseEventTable.Column.Timevalue.getIdx(false);
			final int idxDuration = BaseEventTable.Column.Duration.getIdx(false);
			final int idxMissed = BaseEventTable.Column.Missed.getIdx(false);
			final int idxExtraType = BaseEventTable.Column.ExtraType.getIdx(false);
			final int idxDescription = BaseEventTable.Column.Description.getIdx(false);
			final int idxStatus = BaseEventTable.Column.Status.getIdx(false);

			// One transaction wraps every row, so the whole batch is committed in a single step.
			db.beginTransaction();

			for (ContentValues cur : values) {
				if (cur == null) {
					continue;
				}
				final String userId = cur.getAsString(BaseEventTable.Column.UserId.getName());
				try {
					// prepareForReplace clears the earlier bindings. A row without a description
					// or status therefore gets NULL for those columns, not the previous row's
					// values, and each row is written with INSERT OR REPLACE.
					ih.prepareForReplace();
					ih.bind(idxEventId, cur.getAsString(BaseEventTable.Column.EventId.getName()));
					ih.bind(idxUserId, userId);
					ih.bind(idxEventType, cur.getAsString(BaseEventTable.Column.EventType.getName()));
					ih.bind(idxTimeValue, cur.getAsLong(BaseEventTable.Column.Timevalue.getName()));
					ih.bind(idxDuration, cur.getAsLong(BaseEventTable.Column.Duration.getName()));
					ih.bind(idxMissed, cur.getAsBoolean(BaseEventTable.Column.Missed.getName()));
					// ExtraType is not read from the values. It is derived from the user id
					// through StringExtra.isPhonenumber.
					ih.bind(idxExtraType, StringExtra.isPhonenumber(userId));
					if(cur.containsKey(BaseEventTable.Column.Description.getName())){
						ih.bind(idxDescription, cur.getAsString(BaseEventTable.Column.Description.getName()));						
					}
					if(cur.containsKey(BaseEventTable.Column.Status.getName())){
						ih.bind(idxStatus, cur.getAsInteger(BaseEventTable.Column.Status.getName()));						
					}
					// A failing row is printed and skipped inside the loop, so it does not abort
					// the batch. count grows only for rows whose execute returns a non-negative
					// row id, and null entries are skipped without counting.
					long ret = ih.execute();
					if (ret >= 0) {
						++count;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			db.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);
			Ln.d("fc_db", "EventContentProvider.bulkInsert() - transaction successfull");
		} catch (Exception e) {
			e.printStackTrace();
			// A failure outside the per-row handling skips setTransactionSuccessful, so
			// endTransaction rolls back every row and the method reports 0.
			count = 0;
		} finally {
			db.endTransaction();
			if (ih != null) {
				ih.close();
			}
			Ln.d("fc_db", "EventContentProvider.bulkInsert() - done.");
		}
		return count;
	}

	/**
	 * Generates Query For Cursor.
	 * Select Columns of Event and Add Columns from CONTACT Table
	 */
	public String getCursorQuery(Uri uri, String tableName, boolean isGrouped) {

		final String selectEventColumns = "SELECT " + tableName + ".*";
		final String selectContactColumns = "," + BaseContactTable.Column.toSelectList(FriendTable.NAME, BaseContactTable.Column.Firstname,	BaseContactTable.Column.Lastname, 
								BaseContactTable.Column.Email, BaseContactTable.Column.FacebookId, BaseContactTable.Column.ImageLarge, BaseContactTable.Column.UserType);

		final String from = "FROM " + tableName;
		final String join = "LEFT JOIN " + FriendTable.NAME + " ON " + BaseContactTable.Column.UserId.getName(FriendTable.NAME) + "=" + BaseEventTable.Column.UserId.getName(tableName);
		// Although the join is LEFT, this WHERE clause keeps only rows whose user id matched a
		// friend row or starts with '+'. Events of other users drop out of the unfiltered query.
		final String where = "WHERE " + BaseContactTable.Column.UserId.getName(FriendTable.NAME) + "=" + BaseEventTable.Column.UserId.getName(tableName)
				+ " OR " + BaseEventTable.Column.UserId.getName(tableName) + " LIKE '+%'";
		// Grouping by user id collapses the result to one row per user. SQLite decides which
		// event's columns appear for each user.
		final String group = isGrouped ? "GROUP BY " + BaseEventTable.Column.UserId.getName(tableName) : "";
		final String orderby = "ORDER BY " + BaseEventTable.Column.Timevalue.getName(tableName) + " DESC";

		// Example for the calls table, ungrouped: SELECT calls.*, the friend name, email, Facebook
		// id, image and user-type columns, then FROM calls LEFT JOIN the friend table on user id,
		// the WHERE above, and ORDER BY time value DESC. The empty group part leaves a double
		// space.
		final String cursorQuery = selectEventColumns + selectContactColumns + " " + from + " " + join + " " + where + " " + group + " " + orderby;

		Ln.d("fc_db", "EVentContentProvider.getCursorQuery() - %s", cursorQuery);
		return cursorQuery;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list. bulkInsert answers null values
	 * with 0.
	 */
	public static <T extends Event> ContentValues[] toContentValues(List<T> data) {

		ContentValues[] ret = null;
		if (data != null) {
			if (!data.isEmpty()) {
				ret = new ContentValues[data.size()];
				for (int i = 0; i < data.size(); ++i) {
					final Event e = data.get(i);
					ret[i] = e.toContentValues();
				}
			}
		}

		return ret;
	}

	private static String getTablename(Uri uri) {
		String ret = null;

		switch (__uriMatcher.match(uri)) {
		case CALLS:
			ret = PATTERN_CALLS;
			break;

		case MESSAGES:
			ret = PATTERN_MESSAGES;
			break;
		
		case MESSAGES_UPLOAD:
			ret = MessageUploadTable.NAME;
			break;
		
		default:
			break;
		}
		return ret;
	}

	public static Uri insertEvent(Context context, Uri uri, Event event, boolean notify) {
		ContentValues values = event.toContentValues();
		// The notify flag travels as a query parameter that the provider's insert reads. Because
		// that insert returns null, this helper returns null as well.
		uri = uri.buildUpon().appendQueryParameter(__paramNotify, Boolean.toString(notify)).build();
		return context.getContentResolver().insert(uri, values);
	}
	
	
	public static Uri insertMessage(Context context, Message event, boolean notify) {
		return insertEvent(context, createMessagesUri(false), event, notify);
	}
	
	public static Uri insertMessageUpload(Context context, Message event, boolean notify) {
		Uri ret = insertEvent(context, createMessagesUploadUri(false), event, notify);
		// The status is cached under the event id once the insert call returns.
		MessageStatusCache.instance().put(event.getEventId(), event.getStatus());
		return ret;
	}

	public static Uri insertCall(Context context, Call event, boolean notify) {
		return insertEvent(context, createCallsUri(false), event, notify);
	}

	public static boolean deleteByUser(Context context, Uri uri,  String userId, boolean notify ){ 
		String tableName = getTablename(uri);
		try {
			Ln.d("fc_db", "EventContentProvider.deleteByUser() - %s / %s", tableName, userId);
			// A null or empty user id returns false without deleting anything. A resolver
			// exception also returns false, and neither case sends a notification.
			if (!StringExtra.isNullOrEmpty(userId)) {
				context.getContentResolver().delete(uri, BaseEventTable.Column.UserId.getName() + "=?",  new String[] { userId });
			} else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if(notify){
			context.getContentResolver().notifyChange(uri, null);
			Ln.d("fc_db", "EventContentProvider.deleteByUser() - notified Observers");
		}
		return true;
	}
	
	public static boolean deleteAll(Context context, Uri uri, boolean notify) {
		String tableName = getTablename(uri);
		try {
			Ln.d("fc_db", "EventContentProvider.deleteAll() - %s", tableName);
			// A null selection deletes every row of the mapped table. With notify false, the
			// method returns before notifying.
			context.getContentResolver().delete(uri, null, null);
			if(!notify){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		context.getContentResolver().notifyChange(uri, null);
		Ln.d("fc_db", "EventContentProvider.deleteAll() - notified Observers");
		return true;
	}

	public static void deleteByEventId(Context context, Uri uri, String eventId, boolean notify){
		String tableName = getTablename(uri);
		Ln.d("fc_db", "EventContentProvider.delete() - %s / %s", tableName, eventId);
		// A null or empty event id does nothing, not even notify.
		if (!StringExtra.isNullOrEmpty(eventId)) {
			context.getContentResolver().delete(uri, BaseEventTable.Column.EventId.getName() + "=?",  new String[] { eventId });
			if(notify){
				context.getContentResolver().notifyChange(uri, null);
				Ln.d("fc_db", "EventContentProvider.deleteByEventId() - notified Observers");
			}
		}
	}
	
	public static Message getMessage(Context context, String msgId){
		if(StringExtra.isNullOrEmpty(msgId)){
			return null;
		}
		Cursor c = null;
		try {
			Uri messagesUri = EventContentProvider.createMessagesUri(false);
			// Passing a selection sends query down the plain-table path, so the message is found
			// even when its user is not a friend. Only the first matching row becomes a Message,
			// and the cursor is closed in finally.
			c = context.getContentResolver().query(messagesUri, null,
					BaseEventTable.Column.EventId.getName() + "=?", new String[] { msgId }, null);
			if (c == null || c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();
			return Message.create(c);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null) c.close();
		}
		return null;
	}
	
	/**
	 * Get all Event IDs
	 */
	public static List<String> getAllEventIds(Context context, Uri uri){
		List<String> ret = new ArrayList<String>();
		Cursor c = null;
		try {
			// A selection takes the plain-table path in query(), so the ids of all events are read,
			// not only those of friends and phone numbers that the joined query keeps.
			c  = context.getContentResolver().query(uri, new String[] { BaseEventTable.Column.EventId.getName() } ,
					BaseEventTable.Column.EventId.getName() + " IS NOT NULL", null, null);
			while(c.moveToNext()){
				ret.add(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null) c.close();
		}
		return ret;
	}

	public static Uri createMessagesUri(boolean grouped) {
		return createEventsUri(PATH_MESSAGES, grouped);
	}
	
	public static Uri createMessagesUri() {
		return createEventsUri(PATH_MESSAGES);
	}
	
	public static Uri createMessagesUploadUri(boolean grouped) {
		return createEventsUri(PATH_MESSAGES_UPLOAD, grouped);
	}
	
	public static Uri createMessagesUploadUri() {
		return createEventsUri(PATH_MESSAGES_UPLOAD);
	}

	public static Uri createCallsUri(boolean grouped) {
		return createEventsUri(PATH_CALLS, grouped);
	}
	
	public static Uri createCallsUri() {
		return createEventsUri(PATH_CALLS);
	}

	private static Uri createEventsUri(String path, boolean grouped) {
		return CONTENT_URI.buildUpon().appendPath(path).appendQueryParameter(__paramGrouped, Boolean.toString(grouped)).build();
	}
	
	
	/**
	 * Without the grouped parameter, query reads grouped as false and leaves out the GROUP BY.
	 */
	private static Uri createEventsUri(String path) {
		return CONTENT_URI.buildUpon().appendPath(path).build();
	}

}
