/*
 * Exposes the members of one FriendCallerGroup who are not already stored as friends as a Cursor
 * with the friend and contact column layout. Rows are built in memory into a MatrixCursor, and
 * every Cursor call is forwarded to that MatrixCursor. requery() rebuilds the rows into a fresh
 * MatrixCursor. For that reason the class records each registered observer and the notification
 * URI and re-attaches them to the new instance, so callers keep the same wrapper object across
 * refreshes.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.android.friendcaller.util.GlobalRand;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GroupUnknownFriendsCursor implements Cursor {
	/**
	 * Not final because requery() swaps in a new instance. Observers and the notification URI are
	 * carried over to each new instance.
	 */
	private MatrixCursor _cursor;
	/**
	 * Group whose member details are read at construction and read again by every requery(), so
	 * each rebuild works from the group's current member map.
	 */
	private final FriendCallerGroup _group;
	/**
	 * Data-set observers in registration order, kept only so requery() can move them from the
	 * discarded MatrixCursor to its replacement.
	 */
	private final List<DataSetObserver> _dataSetObservers = new ArrayList<DataSetObserver>();
	/**
	 * Content observers, recorded for the same purpose as the data-set observers above.
	 */
	private final List<ContentObserver> _contentObservers = new ArrayList<ContentObserver>();
	/**
	 * Resolver and URI from the last setNotificationUri() call; _notifyUri stays null until that
	 * call, and requery() reapplies the pair only when it is non-null.
	 */
	private ContentResolver _notifyResolver;
	private Uri _notifyUri;

	/**
	 * Rows are built right away, so the constructor runs the friend lookups for every member on
	 * the calling thread.
	 */
	public GroupUnknownFriendsCursor(FriendCallerGroup group) {
		_group = group;
		// The MatrixCursor has to exist before init(), because init() adds rows straight into
		// _cursor.
		_cursor = new MatrixCursor(__projection);
		init(group);
	}

	@Override
	public boolean requery() {
		Ln.d("fc_tmp", "GroupUnknownFriendsCursor.requery");
		MatrixCursor oldCursor = _cursor;
		// Data-set observers are detached before the old cursor is closed, so its close() no
		// longer reaches them; they are attached to the new cursor further down.
		for (DataSetObserver observer : _dataSetObservers) {
			oldCursor.unregisterDataSetObserver(observer);
		}
		oldCursor.close();
		// The replacement cursor starts before the first row, so any position the caller held on
		// the old cursor is lost.
		_cursor = new MatrixCursor(__projection);
		init(_group);
		if (_notifyUri != null) {
			_cursor.setNotificationUri(_notifyResolver, _notifyUri);
		}
		for (ContentObserver observer : _contentObservers) {
			_cursor.registerContentObserver(observer);
		}
		for (DataSetObserver observer : _dataSetObservers) {
			_cursor.registerDataSetObserver(observer);
		}
		// Runs after the observers are re-registered so they learn of the change through the new
		// cursor; on a MatrixCursor this notifies the data-set observers and adds no rows, since
		// init() already filled it.
		_cursor.requery();
		return true;
	}

	// Adds a row for every group member (other than the own profile) that is not a known friend
	private void init(FriendCallerGroup group) {
		// One ContactContentProvider.exists lookup runs for each member other than the own
		// profile, in the iteration order of the member map, and that order also sets the row
		// order.
		for (FriendCallerGroup.MemberDetail detail : group.getMemberDetails().values()) {
			boolean isMe = ProfileHandler.instance().isProfileUserId(detail.id); 
			if(!isMe){
				// Whether a member is a known friend is decided only by detail.id against
				// CONTENT_URI_FRIENDS; no other detail field is compared.
				if (false == ContactContentProvider.exists(FriendCallerApp.getAppContext(), ContactContentProvider.CONTENT_URI_FRIENDS,
						detail.id
				)) {
					Object[] row = createRowForUnknownFriend(detail);
					_cursor.addRow(row);
				}
			}
		}
	}

	/**
	 * Builds one row of exactly 26 values in the order of __projection: an id value, the member's
	 * id, names and email in the friend-alias columns, fixed constants elsewhere, and mostly nulls
	 * and zeros for the contact-alias columns and the sort name. MatrixCursor.addRow throws
	 * IllegalArgumentException for a row whose length differs from the column count, so any column
	 * added to __projection needs a matching value here.
	 */
	private Object[] createRowForUnknownFriend(FriendCallerGroup.MemberDetail detail) {
		// Every unknown member gets the offline status code, because no presence is looked up for
		// these rows.
		int status = OnlineStatus.Offline.value();

		
		// The first value comes from GlobalRand.nextLong() rather than detail.id, so after a
		// requery() the same member carries a different value in that column.
		return new Object[]{
			GlobalRand.nextLong(),                                          // BaseContactTable.Column.UserId.getName(),
			detail.id,                                                      // BaseContactTable.Column.UserId.getAlias(FriendTable.NAME),
			detail.firstName,                                               // BaseContactTable.Column.Firstname.getAlias(FriendTable.NAME),
			detail.lastName,                                                // BaseContactTable.Column.Lastname.getAlias(FriendTable.NAME),
			detail.email,                                                   // BaseContactTable.Column.Email.getAlias(FriendTable.NAME),
			5,                                                              // BaseContactTable.Column.UserType.getAlias(FriendTable.NAME),
			1,                                                              // BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME),
			status,                                                         // BaseContactTable.Column.Status.getAlias(FriendTable.NAME),
			99,                                                             // BaseContactTable.Column.StatusOrder.getAlias(FriendTable.NAME),
			null,                                                           // BaseContactTable.Column.FacebookId.getAlias(FriendTable.NAME),
			null,                                                           // BaseContactTable.Column.ImageSmall.getAlias(FriendTable.NAME),
			null,                                                           // BaseContactTable.Column.ImageLarge.getAlias(FriendTable.NAME),
			0,                                                              // BaseContactTable.Column.ModTime.getAlias(FriendTable.NAME),
			null,                                                           // BaseContactTable.Column.UserId.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.Firstname.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.Lastname.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.Email.getAlias(ContactTable.NAME),
			0,                                                              // BaseContactTable.Column.UserType.getAlias(ContactTable.NAME),
			0,                                                              // BaseContactTable.Column.Confirmed.getAlias(ContactTable.NAME),
			0,                                                              // BaseContactTable.Column.Status.getAlias(ContactTable.NAME),
			99,                                                             // BaseContactTable.Column.StatusOrder.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.FacebookId.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.ImageSmall.getAlias(ContactTable.NAME),
			null,                                                           // BaseContactTable.Column.ImageLarge.getAlias(ContactTable.NAME),
			0,                                                              // BaseContactTable.Column.ModTime.getAlias(ContactTable.NAME),
			null                                                            // FriendTable.COL_SORT_NAME
		 	};
	}

	/**
	 * Closes only the current MatrixCursor; the recorded observers and notification URI are kept,
	 * and a later requery() still rebuilds the rows and re-attaches them.
	 */
	@Override
	public void close() {
		_cursor.close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		_cursor.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public void deactivate() {
		_cursor.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return _cursor.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return _cursor.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return _cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		return _cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return _cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return _cursor.getColumnNames();
	}

	@Override
	public int getCount() {
		return _cursor.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return _cursor.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return _cursor.getExtras();
	}

	@Override
	public float getFloat(int columnIndex) {
		return _cursor.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return _cursor.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return _cursor.getLong(columnIndex);
	}

	@Override
	public int getPosition() {
		return _cursor.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		return _cursor.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return _cursor.getString(columnIndex);
	}

	/**
	 * Reads the type of a column in the current row by calling MatrixCursor.getType through
	 * reflection and logs each answer.
	 */
	@Override
	public int getType(int columnIndex) {
		int result = Cursor.FIELD_TYPE_NULL;
		// MatrixCursor.getType is looked up by reflection; 0 is returned if that fails
		try{
			Method getTypeMethod = MatrixCursor.class.getMethod("getType", int.class);
			if (getTypeMethod != null) {
				// Runs on whichever MatrixCursor is current after the latest requery(), and the
				// boxed Integer returned by invoke is unboxed into result.
				result = (Integer) getTypeMethod.invoke(_cursor, columnIndex);
				Ln.d("fc_tmp", "GroupUnknownFriends.getType() - %d / %d", columnIndex, result);
			}
			else {
				Ln.d("fc_tmp", "GroupUnknownFriends.getType() - %d / %d", columnIndex, Cursor.FIELD_TYPE_NULL);
				result = Cursor.FIELD_TYPE_NULL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = Cursor.FIELD_TYPE_NULL;
		}
		return result;
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return _cursor.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return _cursor.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return _cursor.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return _cursor.isClosed();
	}

	@Override
	public boolean isFirst() {
		return _cursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return _cursor.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return _cursor.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		return _cursor.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return _cursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return _cursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return _cursor.moveToNext();
	}

	@Override
	public boolean moveToPosition(int position) {
		return _cursor.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return _cursor.moveToPrevious();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		// The observer is forwarded before it is recorded; if the MatrixCursor rejects a duplicate
		// with IllegalStateException, the list stays unchanged.
		_cursor.registerContentObserver(observer);
		_contentObservers.add(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Same order as for content observers, so the recorded list matches what the MatrixCursor
		// accepted.
		_cursor.registerDataSetObserver(observer);
		_dataSetObservers.add(observer);
	}

	@Override
	public Bundle respond(Bundle extras) {
		return _cursor.respond(extras);
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		// The pair is also stored so requery() can set it on the replacement cursor.
		_cursor.setNotificationUri(cr, uri);
		_notifyResolver = cr;
		_notifyUri = uri;
	}

	@Override
	public Uri getNotificationUri() {
		// Read from the current cursor, which after requery() holds the same URI reapplied from
		// _notifyUri.
		return _cursor.getNotificationUri();
	}

	@Override
	public void setExtras(Bundle extras) {
		_cursor.setExtras(extras);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		// Removes one matching entry from the recorded list so a later requery() does not
		// re-attach this observer.
		_cursor.unregisterContentObserver(observer);
		_contentObservers.remove(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		_cursor.unregisterDataSetObserver(observer);
		_dataSetObservers.remove(observer);
	}

	/**
	 * Column names in the exact order of the values built by createRowForUnknownFriend: one plain
	 * UserId name, twelve columns aliased for FriendTable, the same twelve aliased for
	 * ContactTable, then the sort name, 26 in all.
	 */
	final static String [] __projection = new String[] {
		BaseContactTable.Column.UserId.getName(),
		BaseContactTable.Column.UserId.getAlias(FriendTable.NAME),
		BaseContactTable.Column.Firstname.getAlias(FriendTable.NAME),
		BaseContactTable.Column.Lastname.getAlias(FriendTable.NAME),
		BaseContactTable.Column.Email.getAlias(FriendTable.NAME),
		BaseContactTable.Column.UserType.getAlias(FriendTable.NAME),
		BaseContactTable.Column.Confirmed.getAlias(FriendTable.NAME),
		BaseContactTable.Column.Status.getAlias(FriendTable.NAME),
		BaseContactTable.Column.StatusOrder.getAlias(FriendTable.NAME),
		BaseContactTable.Column.FacebookId.getAlias(FriendTable.NAME),
		BaseContactTable.Column.ImageSmall.getAlias(FriendTable.NAME),
		BaseContactTable.Column.ImageLarge.getAlias(FriendTable.NAME),
		BaseContactTable.Column.ModTime.getAlias(FriendTable.NAME),
		BaseContactTable.Column.UserId.getAlias(ContactTable.NAME),
		BaseContactTable.Column.Firstname.getAlias(ContactTable.NAME),
		BaseContactTable.Column.Lastname.getAlias(ContactTable.NAME),
		BaseContactTable.Column.Email.getAlias(ContactTable.NAME),
		BaseContactTable.Column.UserType.getAlias(ContactTable.NAME),
		BaseContactTable.Column.Confirmed.getAlias(ContactTable.NAME),
		BaseContactTable.Column.Status.getAlias(ContactTable.NAME),
		BaseContactTable.Column.StatusOrder.getAlias(ContactTable.NAME),
		BaseContactTable.Column.FacebookId.getAlias(ContactTable.NAME),
		BaseContactTable.Column.ImageSmall.getAlias(ContactTable.NAME),
		BaseContactTable.Column.ImageLarge.getAlias(ContactTable.NAME),
		BaseContactTable.Column.ModTime.getAlias(ContactTable.NAME),
		FriendTable.COL_SORT_NAME
	};

}
