/*
 * Fills a messages list row from a resolved message event, setting the title, missed-message icon,
 * SMS icon, contact picture and number visibility in that order. All steps share one try block, so
 * an exception in one step is printed and skips every later step.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import android.view.View;

import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageTable;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.app.android.friendcaller.views.messages.MessagesListItem;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class MessagesListItemDecorator implements IDecorator<IEventListItem<Message>, ResolvedEvent<Message>> {

	@Override
	public void decorate(IEventListItem<Message> view, ResolvedEvent<Message> data) {
		// A null view, data or event leaves the row untouched. data.contact may be null, and the
		// steps that read it check for that.
		if(view == null || data == null || data.event == null)
			return;

		MessagesListItem itemView = (MessagesListItem)view;

		try {

			decorateTitle(itemView, data);
			decorateMissedIcon(itemView, data);
			decorateSmsIcon(itemView, data);
			decoratePicture(itemView, data);
			decorateNumber(itemView, data);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void decorateTitle(MessagesListItem view,
			ResolvedEvent<Message> data) {
		// Without a contact, the display name is passed as null, alongside the timestamp and the
		// raw user id.
		view.setTitle(data.contact != null ? data.contact.getDisplayName() : null, data.event.getTimestamp(), data.event.getUserid());
	}

	private void decorateMissedIcon(MessagesListItem view, ResolvedEvent<Message> data) {
		int visibility = View.GONE;
		MissedEventHandler missedHandler = MissedEventHandler.instance();

		// The icon reflects any missed messages for this user id, not just this event.
		visibility = missedHandler.hasMissedMessages(data.event.getUserid()) ? View.VISIBLE : View.GONE;

		view.getMissedIcon().setVisibility(visibility);
	}
	
	private void decorateSmsIcon(MessagesListItem view, ResolvedEvent<Message> data) {
		int visibility = View.GONE;
		// The SMS icon shows only when the stored extra type maps to MessageTable.ExtraType.SMS.
		MessageTable.ExtraType extraType = MessageTable.ExtraType.create(data.event.getExtraType());

		visibility = extraType == MessageTable.ExtraType.SMS ? View.VISIBLE : View.GONE;

		view.getSmsIcon().setVisibility(visibility);
	}

	private void decoratePicture(MessagesListItem view,	ResolvedEvent<Message> data) {
		// The view is removed from BitmapManager and reset to the default picture first, so a
		// reused row shows the default until a new load starts. No load starts without a contact,
		// or with a null or empty url.
		BitmapManager.instance().deleteListener(view);
		view.setDefaultPicture();
		if(data.contact != null)   {
			String url = ContactExtra.getPictureUrl(data.contact, false);
			Ln.d("fc_tmp", "MessagesListItemDecorator.decoratePicture() - %s / %s", data.contact.getDisplayName(), url);
			if(!StringExtra.isNullOrEmpty(url)) {
				BitmapManager.instance().getRemoteBitmap(url, view, data.contact);
			}
		}
	}
	
	private void decorateNumber(MessagesListItem view, ResolvedEvent<Message> data) {
		// The number line under the title is always hidden in this list.
		view.getTitle().number.setVisibility(View.GONE);
	}
}
