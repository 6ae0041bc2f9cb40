/*
 * Supplies the message-specific parts of a BaseEventCursorAdapter: the messages list item layout,
 * a MessagesListItemDecorator, and a Message built from a cursor row.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.messages.MessagesListItemDecorator;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;

public class MessageEventCursorAdapter extends BaseEventCursorAdapter<Message> {

    public MessageEventCursorAdapter(Context context, Cursor c) {
        super(context, c, R.layout.view_content_messages_list_item);
    }

    @Override
    protected IDecorator<IEventListItem<Message>, ResolvedEvent<Message>> createDecorator() {
        return new MessagesListItemDecorator();
    }

    @Override
    protected Message createEvent(Cursor c) {
        // Called by the base adapter for each row it turns into an event.
        return new Message(c);
    }

}
