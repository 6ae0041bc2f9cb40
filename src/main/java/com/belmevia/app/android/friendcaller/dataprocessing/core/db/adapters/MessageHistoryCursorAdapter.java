/*
 * Shows the message history with one contact as a sectioned list. Each row uses one of four
 * layouts, chosen by direction (incoming or not) and by whether the message has a rich type.
 * Sections are time buckets: getGroupName keeps a running group start time, and rows within ten
 * minutes of that start share its formatted date header. On bind, each row becomes a ResolvedEvent
 * paired with the contact given at construction. Messages with status none or pending are recorded
 * in NewMessageCache. The event then goes to the text or rich decorator that matches the view's
 * class.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.NewMessageCache;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageHistoryListItemRichDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageHistoryListItemTextDecorator;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemRich;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemText;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.SectionCursorAdapter;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.TimeExtra;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageHistoryCursorAdapter extends SectionCursorAdapter {

    /**
     * The row types are 2 to 5, so they do not clash with type 1, which getItemViewType refines.
     * TYPE_COUNT is 6, so getViewTypeCount also covers 0 and 1.
     */
    public final static int TYPE_IN_TEXT = 2;
    public final static int TYPE_OUT_TEXT = TYPE_IN_TEXT + 1;
    public final static int TYPE_IN_RICH = TYPE_IN_TEXT + 2;
    public final static int TYPE_OUT_RICH = TYPE_IN_TEXT + 3;
    public final static int TYPE_COUNT = TYPE_IN_TEXT + 4;

    /**
     * Static and shared by all instances. Each constructor overwrites it, so every instance reads
     * the positions of the last cursor passed to a constructor.
     */
    private static ColumnIndices _columIndices;
    /**
     * Built once, when the class loads, from the app context and the pattern resource without
     * seconds.
     */
    private final static SimpleDateFormat __dateFormat = TimeExtra.getDateFormatter(FriendCallerApp.getAppContext(),
                                                                                    R.string.datePatternWithoutSeconds);

    private final ContactData _contact;
    private final MessageHistoryListItemTextDecorator _decoratorText = new MessageHistoryListItemTextDecorator();
    private final MessageHistoryListItemRichDecorator _decoratorRich = new MessageHistoryListItemRichDecorator();

    public MessageHistoryCursorAdapter(Context context, Cursor c, ContactData data) {
        // The group column is the Timevalue index, and c must be non-null here.
        super(context, c, R.layout.messages_history_list_header, R.id.list_header_title, c.getColumnIndex(BaseEventTable.Column.Timevalue
                                                                                                                  .getName()));
        _contact = data;
        _columIndices = ColumnIndices.create(c);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // type 1 marks a regular item row of the section adapter
        if (type == 1) {
            final Cursor c = (Cursor) getItem(position);
            type = getItemViewType(c);
        }
        return type;
    }

    /**
     * A null cursor gives 1. Otherwise, an incoming message with no rich type gives TYPE_IN_TEXT
     * (2), and an outgoing rich one gives TYPE_OUT_RICH (5). Every event type other than MessageIn
     * counts as outgoing.
     */
    private int getItemViewType(Cursor c) {
        if (c == null) {
            return 1;
        }
        else {
            // A full Message is built from the row only to read its direction and rich type.
            final ResolvedEvent<Message> msg = createMessage(c);
            final RichMessageType richType = msg.event.getRichMessageType();
            final MessageEventType eventType = msg.event.getEventType();
            return eventType == MessageEventType.MessageIn ? (richType == null ? TYPE_IN_TEXT : TYPE_IN_RICH) : (richType == null
                    ? TYPE_OUT_TEXT : TYPE_OUT_RICH);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int layout = 0;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout follows the same type calculation that getItemViewType uses, so each view
        // class matches its row type. Any other value, such as 1 for a null cursor, is logged, and
        // no view is returned.
        final int viewType = getItemViewType(cursor);
        switch (viewType) {
            case TYPE_IN_TEXT:
                layout = R.layout.view_content_messages_history_list_item_in_text;
                break;
            case TYPE_OUT_TEXT:
                layout = R.layout.view_content_messages_history_list_item_out_text;
                break;
            case TYPE_IN_RICH:
                layout = R.layout.view_content_messages_history_list_item_in_rich;
                break;
            case TYPE_OUT_RICH:
                layout = R.layout.view_content_messages_history_list_item_out_rich;
                break;
            default:
                Ln.e("fc_error", "* * * Error: BoardCursorAdapter.newView() - unknown type: %d", viewType);
                return null;
        }
        return li.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Ln.d("fc_tmp", "---> bindView ");
        updateView(view, cursor);
    }

    private void updateView(View view, Cursor cursor) {
        // Also creates the indices lazily when they are missing.
        final ColumnIndices indices = getColumIndices(cursor);
        if (indices == null) {
            Ln.e("fc_error", "* * * Error: ContactCursorAdapter - Column indices are not initialzied!");
        } else {
            final ResolvedEvent<Message> item = createMessage(cursor);
            // status 0 and -1 mark messages still to be fetched
            if (item.event.getStatus() == Message.STATUS_NONE || item.event.getStatus() == Message.STATUS_PENDING) {
                // This runs on every bind of such a row, so rebinding a recycled view adds the
                // same ids again.
                NewMessageCache.instance().add(item.event.getUserid(), item.event.getEventId());
            }
            // newView's layout choice decides the view class, and the class picks the decorator.
            // Any other class throws.
            if (view instanceof MessagesHistoryListItemText) {
                final MessagesHistoryListItemText listItem = (MessagesHistoryListItemText) view;
                listItem.setData(item, _decoratorText);
            }
            else if (view instanceof MessagesHistoryListItemRich) {
                final MessagesHistoryListItemRich listItem = (MessagesHistoryListItemRich) view;
                listItem.setData(item, _decoratorRich);
            }
            else {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Every row is paired with the same _contact given at construction.
     */
    private ResolvedEvent<Message> createMessage(Cursor c) {
        ResolvedEvent<Message> result = null;
        ColumnIndices.Data index = getColumIndices(c).data;
        if (index == null) {
            result = null;
        }
        else {
            final Message msg = new Message(c);
            result = new ResolvedEvent<Message>(msg, _contact);
        }
        return result;
    }

    private ColumnIndices getColumIndices(Cursor c) {
        if (_columIndices == null) {
            _columIndices = ColumnIndices.create(c);
        }
        return _columIndices;
    }

    /**
     * The start time of the current section. It is reset to 0 before headers are recalculated, so
     * the first row always opens a new group.
     */
    private long _currentGroupValue = 0;

    @Override
    protected void onPreCalculateSectionHeaders() {
        _currentGroupValue = 0;
    }

    @Override
    protected String getGroupName(Cursor c, int groupColumn) {
        // Rows are assumed to come in ascending time order. Descending times give negative
        // differences, and the group would never advance.
        final long timevvalue = c.getLong(getColumIndices(c).data.timevalue);
        // start a new group when more than ten minutes lie between messages
        if (timevvalue - _currentGroupValue > 1000 * 60 * 10) {
            _currentGroupValue = timevvalue;
        }
        // The header shows the group's start time, not the row's own time.
        return __dateFormat.format(new Date(_currentGroupValue));
    }

    /**
     * Holds only the Timevalue column position, which getGroupName needs.
     */
    private static class ColumnIndices {
        public static class Data {
            public int timevalue = -1;
        }

        public Data data = new Data();

        public static ColumnIndices create(Cursor c) {
            ColumnIndices result = null;
            try {
                result = new ColumnIndices();

                result.data.timevalue = c.getColumnIndex(BaseEventTable.Column.Timevalue.getName());
            }
            catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

}
