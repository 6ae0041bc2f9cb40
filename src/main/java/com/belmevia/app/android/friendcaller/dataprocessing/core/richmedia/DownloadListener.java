/*
 * Bridges DownloadManager callbacks to rich messaging. On a finished download it may register the
 * file with the device media store and then update the stored message's media URI. On an error it
 * marks the message failed. For every status or progress callback, it forwards the call to the
 * IRichMessagingListener that the owning RichMessagingManager has registered for that download id.
 * The params varargs carry context by position: the finish path reads params[0] as the Message and
 * params[1] as a Boolean new-file flag, while the error path looks for a Message in params[1].
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MediaCacheContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageStatusCache;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Arrays;

/**************************************************************************
 * Download Listener
 **************************************************************************/
public class DownloadListener
		implements
			DownloadManager.IDownloadListener {

	/**
	 * Owner whose listener registry maps download ids to callbacks; the package-private
	 * constructor means only classes in this package create the listener.
	 */
	private final RichMessagingManager _manager;

	DownloadListener(RichMessagingManager manager) {
		_manager = manager;
	}

	/**************************************************************************
	 * IDownloadListener
	 **************************************************************************/
	@SuppressWarnings("incomplete-switch")
	@Override
	public void onDownloadStatus(String id, String uri, DownloadManager.State status, DownloadType downloadType, Object... params) {
		Ln.d("fc_tmp", "RichMessagingManager.onDownloadStatus() - %s / %s / %s / %s", id, uri, status, Arrays.toString(params));
		switch (status) {
			// Media-store registration runs before the table update; each swallows its own
			// exceptions, so a failure in one stops neither the other nor the listener
			// notification below.
			case Finished : {
				saveToMediaStore(id, uri, downloadType, params);
				updateMessageTable(status, id, uri, downloadType, params);
			}
				break;
			// Only a Message found at params[1] is marked STATUS_ERROR and re-inserted as an
			// event; with fewer than two params nothing is persisted.
			case Error :{ 
				if (params != null && params.length > 1) {
					if (params[1] instanceof Message) {
						Message m = (Message) params[1];
						// 3: failed
						m.setStatus(Message.STATUS_ERROR);
						EventContentProvider.insertEvent(FriendCallerApp.getAppContext(), EventContentProvider.createMessagesUri(), m, false);
					}
				}
			}
		}
		// Runs for every status after the persistence above, so the listener sees the updated
		// stored state; ids without a registered listener are skipped.
		IRichMessagingListener listener = _manager.getListeners().getValue(id);
		if (listener != null) {
			listener.onRichMessageStatus(id, uri, status, params);
		}
	}

	/**************************************************************************
	 * IDownloadListener
	 **************************************************************************/
	@Override
	public void onDownloadProgress(String id, int progress, DownloadType downloadType) {
		// Progress is only forwarded; nothing is persisted.
		IRichMessagingListener listener = _manager.getListeners().getValue(id);
		if (listener != null) {
			listener.onRichMessageProgress(id, progress);
		}
	}

	/**
	 * Writes only when the message's media URI differs from the downloaded uri, or when the
	 * message is in error either on the object or in MessageStatusCache; a missing cache entry
	 * counts as STATUS_NONE. Example: a message with URI x in error and a download of uri x passes
	 * through the error check, so its status is reset to NONE and it is re-inserted, then the URI
	 * is set and the media cache row is replaced. The same message without an error writes
	 * nothing.
	 */
	private void updateMessageTable(DownloadManager.State status, String id, String uri, DownloadType downloadType, Object[] params) {
		if (params == null || params.length == 0)
			return;
		try {
			// A non-Message at params[0] throws ClassCastException, which the catch below logs.
			Message m = (Message) params[0];
			if (m != null) {
				Integer cachedStatus = MessageStatusCache.instance().getCachedStatus(m.getEventId());
				if (cachedStatus == null)
					cachedStatus = Message.STATUS_NONE;

				// 3: failed, 0: received
				if (!StringExtra.isEqual(m.getMediaUri(), uri) || (m.getStatus() == Message.STATUS_ERROR || cachedStatus == Message.STATUS_ERROR)) {
					if ((m.getStatus() == Message.STATUS_ERROR || cachedStatus == Message.STATUS_ERROR)) {
						m.setStatus(Message.STATUS_NONE);
						EventContentProvider.insertMessage(FriendCallerApp.getAppContext(), m, false);
					}
					Ln.d("fc_tmp", "RichMessagingManager.updateMessageTable()- %s / %s", m.getEventId(), id);
					m.setMediaUri(uri);
					MediaCacheContentProvider.replace(FriendCallerApp.getAppContext(), m, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Ln.d("fc_tmp", "RichMessagingManager.updateMessageTable() - 8");
		}

	}

	/**
	 * Only download types whose doCreateMediaLink() is true are copied into the media store, and
	 * only when params[1] is true. The type is derived from the download id, and types other than
	 * Image and Video are ignored. Missing or wrongly typed params throw and are caught below.
	 */
	private void saveToMediaStore(String id, String uri, DownloadType downloadType, Object[] params) {
		if (downloadType == null || !downloadType.doCreateMediaLink())
			return;
		try {
			final RichMessageType messageType = RichMessageType.create(id);
			switch (messageType) {

				case Image : {
					boolean isNewFile = (Boolean) params[1];
					if (isNewFile) {
						Ln.d("fc_tmp", "RichMessagingManager().saveImageToMediaStore()...");
						Message message = (Message) params[0];
						Ln.d("fc_tmp", "RichMessagingManager().saveImageToMediaStore()... - time: %d", message.getTimestamp());
						// Uses the message timestamp as the media-store time and passes png as the
						// extension.
						MediaExtra.saveImageToMediaStore(FriendCallerApp.getAppContext(), uri, "png", "", "", message.getTimestamp(), 0, null);
						Ln.d("fc_tmp", "RichMessagingManager().saveImageToMediaStore()... - done.");
					}
				}
					break;
				case Video : {
					boolean isNewFile = (Boolean) params[1];
					if (isNewFile) {
						Ln.d("fc_tmp", "RichMessagingManager().saveVideoToMediaStore()...");
						Message message = (Message) params[0];
						Ln.d("fc_tmp", "RichMessagingManager().saveVideoToMediaStore()... - time: %d", message.getTimestamp());
						MediaExtra.saveVideoToMediaStore(FriendCallerApp.getAppContext(), uri, "mp4", "", "", message.getTimestamp(), 0, null);
						Ln.d("fc_tmp", "RichMessagingManager().saveVideoToMediaStore()... - done.");
					}
				}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
