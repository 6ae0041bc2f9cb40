/*
 * Turns a cursor of message and call events, joined with contact columns, into a sectioned list
 * whose headers are time groups. getItemViewType sorts each row into one of six types by
 * direction, kind and whether it carries rich media. newView inflates an incoming or outgoing
 * wrapper plus a content layout for that type, and bindView resolves the row into a ResolvedEvent
 * and passes it to the list item with the shared decorator. Column indices are cached in a static
 * field that every instance shares. getGroupName keeps a running group start time, and
 * onPreCalculateSectionHeaders resets it to zero.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.board.BoardListItemDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.NewMessageCache;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.views.board.BoardListItem;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.TimeExtra;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BoardCursorAdapter extends SectionCursorAdapter {
	/**
	 * Row types start at 2 so they never match the value 1 that the superclass returns for a
	 * normal item. TYPE_COUNT of 8 keeps every returned value, 0 to 7, below getViewTypeCount, as
	 * Android list recycling requires.
	 */
	public final static int TYPE_IN_TEXT = 2;
	public final static int TYPE_OUT_TEXT = 3;
	public final static int TYPE_IN_RICH = 4;
	public final static int TYPE_OUT_RICH = 5;
	public final static int TYPE_IN_CALL = 6;
	public final static int TYPE_OUT_CALL = 7;
	public final static int TYPE_COUNT = 8;
	
	/**
	 * Built once when the class loads, from the application context, so every header uses the same
	 * pattern without seconds.
	 */
	private final static SimpleDateFormat __dateFormat = TimeExtra.getDateFormatter(FriendCallerApp.getAppContext(), R.string.datePatternWithoutSeconds);

	
	/**
	 * Static, so all adapters share it: each constructor overwrites it with the indices of its own
	 * cursor. getColumIndices rebuilds it only when it is null.
	 */
	private static ColumnIndices _columIndices;
	private final BoardListItemDecorator _decorator;

	
	/**
	 * Timestamp in milliseconds of the row that opened the current time group; 0 means no group
	 * has been opened yet.
	 */
	private long _currentGroupValue = 0;
	
	/**
	 * The timevalue column index is passed as the group column, but getGroupName reads the
	 * timestamp through the cached indices instead.
	 */
	public BoardCursorAdapter(Context context, Cursor c) {
		super(context, c, R.layout.messages_history_list_header, R.id.list_header_title, c.getColumnIndex(
				BaseEventTable.Column.Timevalue.getName()));

		_decorator = new BoardListItemDecorator();
		_columIndices = ColumnIndices.create(c);
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		int defaultType = super.getItemViewType(position);
		// 1 is the view type of a normal (non-header) item
		if (defaultType == 1) {
			// getItem returns the cursor moved to this row, so the private overload can read the
			// event and its contact columns.
			Cursor c = (Cursor)getItem(position);
			return getItemViewType(c);
		} else {
			return defaultType;
		}
	}
	
	/**
	 * Builds a full message just to classify the row. A null cursor and any event type other than
	 * the four message and call types fall back to 1, the plain item type.
	 */
	private int getItemViewType(Cursor c) {
		if(c == null) return 1;
		ResolvedEvent<Message> message = createMessage(c);
		MessageEventType eventType = message.event.getEventType();
		RichMessageType richMessageType = message.event.getRichMessageType();
		switch(eventType) {
		case MessageIn: 
			// A message counts as rich only when the event reports a non-null rich message type.
			return richMessageType == null ? TYPE_IN_TEXT : TYPE_IN_RICH;
		case MessageOut:
			return richMessageType == null ?  TYPE_OUT_TEXT : TYPE_OUT_RICH;
		case CallIn:
			return TYPE_IN_CALL;
		case CallOut: 
			return TYPE_OUT_CALL;
		default:
			break;
		}
		
		return 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Starts at -1 and is always replaced, because the default case also picks a layout.
		int itemLayout = -1;
		int viewType = getItemViewType(cursor);
		switch(viewType) {
		case TYPE_IN_TEXT: itemLayout = R.layout.view_content_messages_history_list_item_in_text; break;
		case TYPE_OUT_TEXT: itemLayout = R.layout.view_content_messages_history_list_item_out_text; break;
		case TYPE_IN_RICH: itemLayout = R.layout.view_content_messages_history_list_item_in_rich; break;
		case TYPE_OUT_RICH: itemLayout = R.layout.view_content_messages_history_list_item_out_rich; break;
		case TYPE_IN_CALL: itemLayout = R.layout.view_content_messages_history_list_item_in_call; break;
		case TYPE_OUT_CALL: itemLayout = R.layout.view_content_messages_history_list_item_out_call; break;
		default:
			// Reached for type 1, so an unclassified row still renders, using the outgoing text
			// layout.
			Ln.e("fc_error", "* * * Error: BoardCursorAdapter.newView() - unknown type: %d", viewType);
			itemLayout = R.layout.view_content_messages_history_list_item_out_text;
			break;
		}
		
		// Only the three TYPE_IN_* values get the incoming wrapper; outgoing rows and the fallback
		// get the outgoing one.
		final boolean isIncomingMessage = isIncomingMessage(viewType);

		BoardListItem view = (BoardListItem)li.inflate(isIncomingMessage ? R.layout.view_content_board_listitem_in : R.layout.view_content_board_listitem_out, parent, false);
		// Inflated against the wrapper's content container so it gets that parent's layout params,
		// but left unattached because setContent places it.
		MessagesHistoryListItemBase content = (MessagesHistoryListItemBase)li.inflate(itemLayout, view.getContentContainer(), false);
		content.setBoardMessage(true);
		view.setContent(content);
		return view;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		Ln.d("fc_tmp", "---> bindView ");
		updateView(v, cursor);
	}

	
	
	private boolean isIncomingMessage(int type) {
		return type == TYPE_IN_TEXT || type == TYPE_IN_RICH || type == TYPE_IN_CALL;
	}
	
	/**
	 * Reads the row into a message with contact data and hands it to the BoardListItem. The early
	 * return covers the case where building the indices threw and left them null.
	 */
	private void updateView(View view, Cursor cursor) {
		if(getColumIndices(cursor) == null) {
			Ln.e("fc_error", "* * * Error: BoardCursorAdapter - Column indices are not initialzied!");
			return;
		}
		
		final ResolvedEvent<Message> message = createMessage(cursor);

		// Only rows whose status is none, pending or OK are recorded in NewMessageCache, keyed by
		// the user id and the event id.
		if(message.event.getStatus() == Message.STATUS_NONE || message.event.getStatus() == Message.STATUS_PENDING || message.event.getStatus() == Message.STATUS_OK)
			NewMessageCache.instance().add(message.event.getUserid(), message.event.getEventId());
		
		
		((BoardListItem)view).setData(message, _decorator);
	}
	
	/**
	 * The message reads its own fields from the row. The contact name, online status and user type
	 * come from the joined contact columns, so the cursor must include them.
	 */
	private ResolvedEvent<Message> createMessage(Cursor c) {
		final ColumnIndices columnIndices = getColumIndices(c);
		if(columnIndices.data == null)
			return null;
		
		final Message message = new Message(c);
		ContactData contact = new ContactData();
		contact.userid = message.getUserid();
		contact.firstname = c.getString(columnIndices.data.firstname);
		contact.name = c.getString(columnIndices.data.lastname);
		contact.status = OnlineStatus.create(c.getInt(columnIndices.data.onlineStatus));
		contact.userType = c.getInt(columnIndices.data.usertype);
		return new ResolvedEvent<Message>(message, contact);
	}
	
	/**
	 * Creates the shared indices from this cursor the first time they are needed, for example when
	 * the static field was left null.
	 */
	private ColumnIndices getColumIndices(Cursor c) {
		if(_columIndices == null) {
			_columIndices = ColumnIndices.create(c);
		}
		return _columIndices;
	}

	@Override
	protected void onPreCalculateSectionHeaders() {
		// Sets the group start back to 0 so the first row always opens a new group.
		_currentGroupValue = 0;
	}
	
	/**
	 * A row opens a new group only when it is more than 10 minutes (600,000 ms) after the group
	 * start, and the header shows the start time, not the row's time. Example: rows at 12:00,
	 * 12:05 and 12:11 give 12:00, 12:00 and 12:11, because 12:11 is 11 minutes past 12:00.
	 */
	@Override
	protected String getGroupName(Cursor c, int groupColumn) {
		final ColumnIndices columnIndices = getColumIndices(c);
		long timevvalue = c.getLong(columnIndices.data.timevalue);
		if(timevvalue - _currentGroupValue > 10 * 60 * 1000) 
			_currentGroupValue = timevvalue;

		return __dateFormat.format(new Date(_currentGroupValue));
	}
	
	/**
	 * Holds the cursor positions of the timestamp and contact columns; getColumnIndex gives -1 for
	 * any column the cursor lacks.
	 */
	private static class ColumnIndices {
		public static class Data {
			public int timevalue = -1;
			public int firstname = -1;
			public int lastname = -1;
			public int onlineStatus = -1;
			public int usertype = -1;
		}
		
		public ColumnIndices() {
			data = new Data();
		}
		
		/**
		 * Returns null if reading any index throws, which callers treat as the indices not being
		 * initialised.
		 */
		public static ColumnIndices create(Cursor c) {
			try {
				ColumnIndices indices = new ColumnIndices();
				indices.data.timevalue = c.getColumnIndex(
						BaseEventTable.Column.Timevalue.getName());
				indices.data.firstname = c.getColumnIndex(
						BaseContactTable.Column.Firstname.getName());
				indices.data.lastname = c.getColumnIndex(
						BaseContactTable.Column.Lastname.getName());
				indices.data.onlineStatus = c.getColumnIndex(
						BaseContactTable.Column.Status.getName());
				indices.data.usertype = c.getColumnIndex(
						BaseContactTable.Column.UserType.getName());
				
	
				return indices;
			}
			catch(Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		
		
		public Data data;
	}

}
