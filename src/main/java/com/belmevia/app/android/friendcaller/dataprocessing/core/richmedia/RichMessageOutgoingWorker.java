/*
 * Uploads one media file on behalf of one or more recipients and turns the upload into outgoing
 * messages. After the base worker creates the thumbnail, one pending message is built per
 * recipient, or the predefined message is reused, and each is stored in the media cache and the
 * upload table. On error those messages are marked failed and recorded again. On a finished upload
 * their upload records are deleted and the messages go to the service mediator with the optional
 * multi-message text. setPredefinedMessage and setMultiMessageText only take effect if called
 * before these callbacks run.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.net.Uri;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MediaCacheContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.AwsUploadWorker;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MessageTable;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsContentType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.VCardExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class RichMessageOutgoingWorker extends AwsUploadWorker {
	// ==============================================================================
	// Members
	// ==============================================================================
	private Message _predefinedMessage = null;
	/**
	 * Null until onPostCreateThumb runs; index i belongs to getUserids()[i].
	 */
	private Message[] _tmpMessages;
	private String _multiMessageText;
	
	public RichMessageOutgoingWorker(RichMessagingManager manager,
			String[] userid, String path, AwsBucket bucket, DownloadManager.IDownloadListener directListener) {

		super(manager, userid, path, bucket, directListener);
	}

	
	public RichMessageOutgoingWorker(RichMessagingManager manager,
			String[] userid, String path, AwsBucket bucket) {

		this(manager, userid, path, bucket, null);
	}

	public void setMultiMessageText(String text) {
		_multiMessageText = text;
	}
	
	/**
	 * For the Vcard bucket the key is the bucket prefix, a 32-character UUID with its dashes
	 * removed, a dot, the vCard extension and the query from getParamsString; other buckets leave
	 * the key to the base class.
	 */
	private void onPostInitialization() {
		switch (getBucket()) {
		case Vcard:
			String key = AwsBucket.Vcard.getFilePrefix() + 
				UUID.randomUUID().toString().replace("-", "") + "." + 
				AwsContentType.Vcard.getExtension() + 
				getParamsString();
			
			this.setPredefinedKey(key);
 			
			break;		
		}
	}
	
	
	private String getParamsString() {
		
		List<StringPair> list = getParams();
		// An empty list gives "", so the key or URL gets no query part.
		if (list == null || list.size() == 0)
			return "";
		
		// Each pair is appended as key=value after a single "?". With only a name this gives
		// "?name=<encoded name>".
		StringBuilder sb = new StringBuilder("?");
		for (StringPair cur : list) 
			sb.append(cur.key).append("=").append(cur.value);

		return sb.toString();
	}
	
	private List<StringPair> getParams() {
		List<StringPair> list = new LinkedList<StringPair>();
		switch (getBucket()) {
		case Vcard:
			// The display name is read from the vCard file being uploaded and is URL-encoded with
			// Uri.encode.
			String name = VCardExtra.extractDisplayName
				(
					new File(getPath())
				);
			if (!StringExtra.isNullOrEmpty(name))
				list.add
				(
					new StringPair("name", Uri.encode(name))
				);
			break;
		}
		
		return list;
	}
	
	public void setPredefinedMessage(Message message) {
		_predefinedMessage = message;
	}

	// ==============================================================================
	// Override AwsUploadWorker
	// ==============================================================================
	@Override
	protected void onPostCreateThumb(String key, String thumbPath) {
		_tmpMessages  = new Message[getUserids().length];
		for (int i = 0; i < _tmpMessages.length; i++) {
			_tmpMessages[i] = _predefinedMessage != null 
					? _predefinedMessage
					: createTemporaryMessage(getUserids()[i], getPath(), thumbPath, getBucket(), key);
			// Pending status is set on the predefined message too, since each slot may hold that
			// shared instance.
			_tmpMessages[i].setStatus(Message.STATUS_PENDING);
			Ln.d("fc_tmp", "RichMessageOutgoingWorker.onPostCreateThumb() - %s // %s", _tmpMessages[i].getRichMediaKey(), _tmpMessages[i].getUserid());
			MediaCacheContentProvider.replace(FriendCallerApp.getAppContext(), _tmpMessages[i], false);
			// The upload record is inserted with true here; the error path re-inserts with false.
			EventContentProvider.insertMessageUpload(FriendCallerApp.getAppContext(), _tmpMessages[i], true);
		}
	}
	
	@Override
	protected void onError(int nError, String key, String path,
			DownloadType type) {
		try {
			// Any exception here is caught, including when no messages exist yet, so the base
			// error handling in finally always runs.
			Ln.d("fc_tmp", "RichMessageOutgoingWorker.onError() - %d / %s / %s", _tmpMessages.length, key, path);
			for (Message cur : _tmpMessages) {

				if (cur != null) {

					cur.setStatus(Message.STATUS_ERROR);
					Ln.d("fc_tmp", "RichMessageOutgoingWorker.onError() - insert into MessagUploadTable... - %s", key);
					EventContentProvider.insertMessageUpload(FriendCallerApp.getAppContext(), cur, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onError(nError, key, path, type);
			}
	}

	@Override
	protected void onFinishedUpload(PutObjectRequest orig, String key) {

					// With no messages nothing is deleted or sent.
					if (_tmpMessages == null || _tmpMessages.length == 0) {
					Ln.e("fc_error", "* * * Error: RichMessageOutgoingWorker.onFinishedUpload() - Message is null!");
					return;
				}
			try {
 					// Upload records are removed by event id before sending; a failure is only
 					// printed, and the messages are still sent.
 					for (Message cur : _tmpMessages) {
						EventContentProvider.deleteByEventId(FriendCallerApp.getAppContext(),
								EventContentProvider.createMessagesUploadUri(false), 
								cur.getEventId(), 
								false);
						Ln.d("fc_tmp", "+ + + RichMessageOutgoingWorker - deleted recorod from UploadTable: %s", cur.getEventId());
					}
			} catch (Exception e) {
				e.printStackTrace();
			}

				FriendCallerServiceMediator.instance().sendMessages(_tmpMessages, _multiMessageText, true);
	}

	// ==============================================================================
	// Private
	// ==============================================================================

	private Message createTemporaryMessage(String userid, String origPath,
			String thumbPath, AwsBucket bucket, String keyUrl) {
		// Each recipient gets a fresh call id, so the temporary messages are separate events.
		String callid = FriendCallerServiceMediator.instance().createNewCallid();
		
		//add parameters like name etc.
		String url = keyUrl + getParamsString();
		
		Message message = new Message(callid, MessageEventType.MessageOut,
				userid, System.currentTimeMillis(), url);
		
		message.setStatus(Message.STATUS_PENDING);
		message.setMediaUri(origPath);
		message.setMediaThumbUri(thumbPath);
		// Tagged as a temporary upload in the message table's extra type.
		message.setExtraType(MessageTable.ExtraType.TempUpload.value());
		message.setStatus(Message.STATUS_PENDING);

		return message;
	}
}
