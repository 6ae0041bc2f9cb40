/*
 * Decorates rows for rich media messages. It first runs the base icon, header and footer work,
 * then fills missing media fields on the event from MessageMediaCache. Next it resets the row's
 * rich content and sets the type that RichMessagingManager resolves from the event's rich media
 * key. With a non-null type, it starts loading the rich message for the view and sets the action
 * button to retry, download or hidden. It also shows a play overlay for a video that has a media
 * URI. Exceptions are printed and swallowed, as in the base class.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemRich;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class MessageHistoryListItemRichDecorator extends MessageHistoryListItemDecoratorBase {

	public MessageHistoryListItemRichDecorator() {
		super();
	}

	public MessageHistoryListItemRichDecorator(boolean showHeader, boolean showHFooter) {
		super(showHeader, showHFooter);
	}

	@Override
	public void decorate(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		try {
			super.decorate(view, data);
			// The cache fill must come before decorateActionButton and decorateOverlay, since both
			// test getMediaUri and would otherwise miss a media URI held only in the cache.
			MessageMediaCache.instance().fillMessage(data.event);
			MessagesHistoryListItemRich richView = (MessagesHistoryListItemRich) view;
			final RichMessageType richMessageType = RichMessagingManager.instance().getRichMessageType(data.event.getRichMediaKey());
			// Content is cleared before the type is set, so nothing from earlier content remains
			// when the type comes back null and the steps below are skipped.
			richView.clearRichContent();
			richView.setRichMessageType(richMessageType);
			if(richMessageType != null) {
				decorateActionButton(richView, data, richMessageType);
				decorateOverlay(richView, data, richMessageType);
			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}			

	}

	private void decorateOverlay(MessagesHistoryListItemRich view, ResolvedEvent<Message> data, RichMessageType richMessageType){
		ImageView image = view.getImageOverlay();
		if(richMessageType == RichMessageType.Video 
			&& !StringExtra.isNullOrEmpty(data.event.getMediaUri())) {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.std_overlay_play_normal_src);
		} else {
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * Button choice, in order of priority. If the event status, or the status cached under its
	 * event id, is STATUS_ERROR, the button is shown with retry text. Otherwise, for a
	 * downloadable type without automatic download, it is shown with download text, but only when
	 * there is neither a media URI nor a locally stored file. In every other case it is hidden,
	 * with its text still set to download.
	 */
	private void decorateActionButton(MessagesHistoryListItemRich view, ResolvedEvent<Message> data, RichMessageType richMessageType){
		RichMessagingManager.instance().loadRichMessage(data.event.getRichMediaKey(), data.event, view);
		int downloadButtonVisibility = View.GONE;
		int buttonText = R.string.rich_message_btn_download;
		Integer cachedStatus = MessageStatusCache.instance().getCachedStatus(data.event.getEventId());
		// A missing cache entry becomes STATUS_NONE, so the error check below always compares
		// against a status.
		if(cachedStatus == null) cachedStatus = Message.STATUS_NONE;
		// status 3 marks a failed message
		final boolean isError = data.event.getStatus() == Message.STATUS_ERROR || cachedStatus == Message.STATUS_ERROR;
		if(isError){
			downloadButtonVisibility = View.VISIBLE;
			buttonText = R.string.rich_message_btn_retry;
		}
		else if(richMessageType.isDownloadable() && !richMessageType.isAutomaticDownload()){
			boolean existByUri = !StringExtra.isNullOrEmpty(data.event.getMediaUri());
			boolean existByLocalStorage = RichMessagingManager.instance().doesFileExist(data.event.getRichMediaKey(), richMessageType);
			Ln.d("fc_tmp", "decorateRichMessage() - existing: %b / %b", existByUri, existByLocalStorage);
			if(!existByUri && !existByLocalStorage){
				downloadButtonVisibility = View.VISIBLE;
			}
		}
		view.getActionButton().setVisibility(downloadButtonVisibility);
		view.getActionButton().setText(buttonText);

	}		
}
