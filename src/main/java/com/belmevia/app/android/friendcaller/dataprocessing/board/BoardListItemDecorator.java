/*
 * Binds one message event to a board row: first the avatar, then the message body. The body goes
 * to a text, rich or call content decorator, picked by the runtime type of the row's content view.
 * Outgoing calls and messages show the user's own profile image. Other events show the contact's
 * large image, or a URL from ContactExtra when that image is empty. The image is requested from
 * BitmapManager with the row as listener, and rows without a URL fall back to the default picture.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.board;

import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageHistoryListItemRichDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageHistoryListItemTextDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessagesHistoryListItemCallDecorator;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.board.BoardListItem;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemCall;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemRich;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemText;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class BoardListItemDecorator implements IDecorator<BoardListItem, ResolvedEvent<Message>> {
//Overrides

	@Override
	public void decorate(BoardListItem view, ResolvedEvent<Message> data) {
		// Both steps need the content view, so a row without one is only logged and left
		// unchanged.
		if(view != null && view.getContentView() != null && data != null) {
			decoratePicture(view, data);
			decorateContent(view, data);
		}
		else {
			Ln.e("fc_error", "* * * Error: BoardListItemDecorator.decorate() - invalid data: %s / %s", view, data);
		}
	}

//Privates
	
	private void decorateContent(BoardListItem view, ResolvedEvent<Message> data) {
		// A content view of any other type keeps whatever it showed before.
		MessagesHistoryListItemBase content = view.getContentView();
		if(content instanceof MessagesHistoryListItemText) {
			content.setData(data, _decoratorText);
		}
		else if(content instanceof MessagesHistoryListItemRich) {
			content.setData(data, _decoratorRich);
		}
		else if(content instanceof MessagesHistoryListItemCall) {
			content.setData(data, _decoratorCall);
		}
	}

	private void decoratePicture(BoardListItem view, ResolvedEvent<Message> data) {
		Ln.d("fc_tmp", "BoardListItemDecorator.decoratePicture()");
		try {
			// Detaches the row from any earlier bitmap request so a late image for a previous
			// binding does not land on it.
			BitmapManager.instance().deleteListener(view);
			// When the contact is null, the picture is neither reset nor loaded, so the row keeps
			// its current image.
			if(data.contact != null) {
				String url = this.getPictureUrl(view, data);
				Ln.d("fc_tmp", "BoardListItemDecorator.decoratePicture() - %s / %s", data.contact.getDisplayName(), url);
				if(!StringExtra.isNullOrEmpty(url)) {
					BitmapManager.instance().getRemoteBitmap(url, view, data.contact);
				}
				else {
					view.setDefaultPicture();
				}
			}
			else {
				Ln.d("fc_tmp", "BoardListItemDecorator.decoratePicture() - Contact data is null!");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides returning a URL, this sets the default picture for incoming events whose contact has
	 * no large image. The fetched bitmap can replace it later. A null return, for example when no
	 * profile exists for an outgoing event, makes the caller show the default picture.
	 */
	private String getPictureUrl(BoardListItem view, ResolvedEvent<Message> data) {
		String ret = null;
		if(data.event.getEventType() == MessageEventType.CallOut ||
		   data.event.getEventType() == MessageEventType.MessageOut) {
			Profile p = ProfileHandler.instance().getProfile();	
			ret = p != null ? p.getLargeImage() : null;			
		}
		else  {
			if(StringExtra.isNullOrEmpty(data.contact.imageLarge)) {
				view.setDefaultPicture();
				ret = ContactExtra.getPictureUrl(data.contact, false);
			}
			else {
				ret = data.contact.getImage(false);
			}
		}
		
		return ret;
	}
	
//Members
	
	private final MessageHistoryListItemTextDecorator 	_decoratorText = new MessageHistoryListItemTextDecorator(true, false);
	private final MessageHistoryListItemRichDecorator 	_decoratorRich = new MessageHistoryListItemRichDecorator(true, false);
	private final MessagesHistoryListItemCallDecorator 	_decoratorCall = new MessagesHistoryListItemCallDecorator(true, false);
}
