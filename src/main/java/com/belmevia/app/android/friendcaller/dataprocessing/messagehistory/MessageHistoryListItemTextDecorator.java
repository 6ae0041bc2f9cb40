/*
 * Decorates plain text message rows. After the base class sets the icon, header and footer, the
 * row is cast to MessagesHistoryListItemText and its text is set from the event's rich media key.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemText;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;

public class MessageHistoryListItemTextDecorator extends MessageHistoryListItemDecoratorBase {

	public MessageHistoryListItemTextDecorator() {
		super();
	}

	public MessageHistoryListItemTextDecorator(boolean showHeader, boolean showHFooter) {
		super(showHeader, showHFooter);
	}

	@Override
	public void decorate(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		// There is no try block here, so a null data, or a view that is not a
		// MessagesHistoryListItemText, throws out of decorate.
		super.decorate(view, data);
		MessagesHistoryListItemText textView = (MessagesHistoryListItemText) view;
		decorateText(textView, data);
	}		

	private void decorateText(MessagesHistoryListItemText view, ResolvedEvent<Message> data) {
		view.setText(data.event.getRichMediaKey());
	}			
	
}
