/*
 * Fills the shared parts of a message history row (status icon, author header and time footer)
 * from a ResolvedEvent of a Message. decorate runs only when the view, the wrapper and its event
 * are all non-null, then calls decorateStatusIcon and decorateHeaderAndFooter. Any exception is
 * printed and swallowed, so decorate never throws. Subclasses call it first and then add their own
 * content. Header and footer visibility come from two constructor flags, both true in the
 * no-argument constructor.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageHistoryListItemDecoratorBase implements IDecorator<MessagesHistoryListItemBase, ResolvedEvent<Message>> {
		
	/**
	 * Both fields are read from the application context when the decorator is constructed, so
	 * FriendCallerApp must already provide a context at that point.
	 */
	private final SimpleDateFormat _dateFormat = ResourcesExtra.getStdTimeFormatWithoutDate(FriendCallerApp.getAppContext().getResources());
	private final String _authorMe = FriendCallerApp.getAppContext().getString(R.string.MessageAuthorMe);
	private boolean _showFooter = true;
	public boolean _showHeader = true;

	public MessageHistoryListItemDecoratorBase(boolean showHeader, boolean showFooter) {
		super();
		_showFooter = showFooter;
		_showHeader = showHeader;
	}

	public MessageHistoryListItemDecoratorBase() {
		this(true, true);
	}

	
	@Override
	public void decorate(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		try {
			if(view != null && data != null && data.event != null) {
				decorateStatusIcon(view, data);
				decorateHeaderAndFooter(view, data);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

	}		

	private void decorateStatusIcon(MessagesHistoryListItemBase view, ResolvedEvent<Message> message) {
		if(view == null) {
			assert false;
			return;
		}
		view.updateStatusIcon();
	}
	
	private void decorateHeaderAndFooter(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		// The event timestamp is treated as milliseconds for java.util.Date and rendered with the
		// time format loaded from ResourcesExtra to form the footer.
		Date date = new Date(data.event.getTimestamp());
		String footer = _dateFormat.format(date).toString();
		String author = getAuthor(view, data);
		author = StringExtra.toEclipseString(author, 35);
		String header = author;
		// Only MessageIn and CallIn count as incoming. Every other event type gets the outgoing
		// header color.
		boolean isIncomingEvent = data.event.getEventType() == MessageEventType.MessageIn || data.event.getEventType() == MessageEventType.CallIn;
		int colorRes = isIncomingEvent ? R.color.view_content_messages_history_list_item_header_in_color : R.color.view_content_messages_history_list_item_header_out_color;
		view.getHeader().setTextColor(view.getContext().getResources().getColor(colorRes));
		view.setHeader(header);
		view.setFooter(footer);
		view.getHeader().setCompoundDrawables(null, null, null, null);
		view.showHeader(_showHeader);
		view.showFooter(_showFooter);
	}
	
	/**
	 * Returns an empty string when the event has no resolved contact. The MessageAuthorMe string
	 * is used only for a MessageOut event on a view that is not a board message. Board messages
	 * and all other event types show the sender, and for a group contact the sender is parsed by
	 * getAuthorInGroup.
	 */
	private String getAuthor(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		String author = "";
		if(data.contact == null) return author;
		Ln.d("fc_tmp", "getAuthor() - %d", data.contact.userType);
		if(view.isBoardMessage() 
		|| data.event.getEventType() != MessageEventType.MessageOut)
			if(data.contact.userType == Contact.TYPE_GROUP)
				author = getAuthorInGroup(data);
			else
			 author = data.contact.getDisplayName();
		else
			author = _authorMe;
		
		return author;
	}

	/**
	 * Group content carries the author as a prefix ending in colon, CR, LF. For content
	 * "abc:\r\nHi", indexOf returns 3 and the author is "abc". A separator at index 0 gives an
	 * empty author. Empty content, or content without the separator, falls back to the group
	 * contact's display name.
	 */
	private String getAuthorInGroup(ResolvedEvent<Message> data) {
		String author = null;
		String content = data.event.getContent();
		Ln.d("fc_tmp", "getAuthorInGroup() - %s", content);
		if(!StringExtra.isNullOrEmpty(content)) {			
			int pos = content.indexOf(":\r\n");
			author = pos < 0 ? data.contact.getDisplayName() : content.substring(0, pos);	
		}
		else
			author = data.contact.getDisplayName();
		
		return author;

	}
	
}
