package com.belmevia.lib.android.friendcaller.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.util.ITimed;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

/**
 * Base class for events.
 * 
 * @param <EventType>
 *            User defined generics type to identify the type of events (e.g. enum)
 */
public abstract class Event<EventType> implements ITimed {

	private EventType _eventType;
	private String _eventId;
	private String _parentId;
	protected String _userid;
	protected long _timestamp;
	private long _duration;
	private boolean _isMissed;
	private int _extraType;
	private int _missedCount;

	/**
	 * Create new, empty event.
	 */
	public Event() {

	}

	/**
	 * Create new event with given id, userid and timestamp.
	 */
	public Event(String eventId, String userid, long timestamp) {
		setEventId(eventId);
		setUserid(userid);
		_timestamp = timestamp;
	}

	/**
	 * Creates new event from given cursor data.
	 */
	public Event(Cursor c) {
		if (c != null && c.isClosed() == false) {
			_eventId = c.getString(BaseEventTable.Column.EventId.getIdx(true));
			_eventType = createEventType(c.getString(BaseEventTable.Column.EventType.getIdx(true)));
			_userid = c.getString(BaseEventTable.Column.UserId.getIdx(true));
			_timestamp = c.getLong(BaseEventTable.Column.Timevalue.getIdx(true));
			_duration = c.getLong(BaseEventTable.Column.Duration.getIdx(true));
			_isMissed = c.getInt(BaseEventTable.Column.Missed.getIdx(true)) != 0;
			_extraType = c.getInt(BaseEventTable.Column.ExtraType.getIdx(true));

			// missedcount may or may not be part of the selection columns!
			int colMissedCount = c.getColumnIndex("missedcount");
			if (colMissedCount >= 0) {
				_missedCount = c.getInt(colMissedCount);
			}
		} else {
			Ln.e("fc_error", "* * * Error: Event(Cursor) - Cursor is alreay closed (or null)! - %s", c);
		}
	}

	/**
	 * Identifies type of event. User defined generic type.
	 */
	public void setEventType(EventType eventType) {
		_eventType = eventType;
	}

	/**
	 * Retrieves user defined type of the event.
	 */
	public EventType getEventType() {
		return _eventType;
	}

	/**
	 * Sets duration of event in milliseconds.
	 */
	public void setDuration(long duration) {
		_duration = duration;
	}

	/**
	 * Duration of the event in milliseconds.
	 */
	public long getDuration() {
		return _duration;
	}

	/**
	 * Sets userid the event is relating to
	 */
	public void setUserid(String userid) {
		_userid = userid;
	}

	/**
	 * Retrieves the id of the parent contact. Returns the resolved parent id if there is one, otherwise the userid. When the userid is a phone number such as
	 * "+131231236", the parent id is the id of the contact owning that number (see <code>resolveParentId</code>).
	 */
	public String getParentId() {
		return StringExtra.isNullOrEmpty(_parentId) ? _userid : _parentId;
	}

	/**
	 * The userid can refer to a true userid as well as a phone number.
	 */
	public String getUserid() {
		return _userid;
	}

	/**
	 * Sets time in milliseconds.
	 */
	public void setTimestamp(long timestamp) {
		_timestamp = timestamp;
	}

	/**
	 * Retrieves the timestamp in milliseconds.
	 */
	@Override
	public long getTimestamp() {
		return _timestamp;
	}

	/**
	 * Iterates through the given map of Contacts and returns the id of the first contact having a number matching the userid of this event.
	 */
	private synchronized String getParentIdByNumber(final Map<String, Contact> idToContactMap) {
		String result = null;
		if (idToContactMap != null) {
			for (Contact curContact : idToContactMap.values()) {
				if (curContact != null) {
					PhoneNumberType numberType = curContact.whichNumber(_userid);
					if (numberType != PhoneNumberType.None) {
						return curContact.getId();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Resolves the id of the parent contact. Sets the parentId field of this object and returns the success of the operation.<br/>
	 * A userid not starting with '+' is its own parent; a phone number is resolved to the contact owning that number.
	 * 
	 * @param contactProvider
	 *            provider of the contacts to search
	 * @return true if a parent id could be set
	 * @see getParentId
	 */
	public synchronized boolean resolveParentId(StringKeyItemsProvider<Contact> contactProvider) {
		boolean result = false;
		if (StringExtra.isNullOrEmpty(_userid) == false) {
			if (_userid.charAt(0) != '+') {
				_parentId = _userid;
				result = true;
			} else {
				if (contactProvider != null && contactProvider.getItems() != null)
					_parentId = getParentIdByNumber(contactProvider.getItems());
				if (StringExtra.isNullOrEmpty(_parentId) == false) {
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public int compareTo(ITimed another) {
		long l = _timestamp - another.getTimestamp();
		return l == 0 ? 0 : l < 0 ? -1 : 1;
	}

	/**
	 * Update the unique id of the event.
	 */
	public void setEventId(final String _messageId) {
		this._eventId = _messageId;
	}

	/**
	 * Retrieve unique id of event.
	 */
	public String getEventId() {
		return _eventId;
	}

	/**
	 * <code>true</code> if the underlying event was a missed call event.
	 */
	public boolean isMissed() {
		return _isMissed;
	}

	/**
	 * Identifies whether the underlying event was a missed call event or not.
	 */
	public void setMissed(boolean isMissed) {
		this._isMissed = isMissed;
	}

	/**
	 * Extra value according to <code>BaseEventTable.Column.ExtraType</code>
	 */
	public void setExtraType(int value) {
		_extraType = value;
	}

	/**
	 * Retrieve extra value according to <code>BaseEventTable.Column.ExtraType</code>
	 */
	public int getExtraType() {
		return _extraType;
	}

	/**
	 * Retrieves the number of missed events, as read from the "missedcount" column if present.
	 */
	public int getMissedCount() {
		return _missedCount;
	}

	/**
	 * Set the number of missed events.
	 */
	public void setMissedCount(int value) {
		_missedCount = value;
	}

	/**
	 * Creates a ContentValues representation of this object.
	 */
	public ContentValues toContentValues() {
		final String key_id = BaseEventTable.Column.EventId.getName();
		final String key_userid = BaseEventTable.Column.UserId.getName();
		final String key_eventtype = BaseEventTable.Column.EventType.getName();
		final String key_timevalue = BaseEventTable.Column.Timevalue.getName();
		final String key_duration = BaseEventTable.Column.Duration.getName();
		final String key_missed = BaseEventTable.Column.Missed.getName();
		final String key_extratype = BaseEventTable.Column.ExtraType.getName();

		ContentValues values = new ContentValues();
		values.put(key_id, getEventId());
		values.put(key_userid, getUserid());
		values.put(key_eventtype, StringExtra.toNiceString(getEventType().toString()));
		values.put(key_timevalue, getTimestamp());
		values.put(key_duration, getDuration());
		values.put(key_missed, isMissed());
		values.put(key_extratype, getExtraType());

		return values;
	}

	/**
	 * Must be implemented by subclasses to return the generic type EventType based on the given String value (e.g. based on a database type representation of the generic type).
	 * 
	 * @param typeName
	 *            string representation of the event type
	 */
	public abstract EventType createEventType(String typeName);
}
