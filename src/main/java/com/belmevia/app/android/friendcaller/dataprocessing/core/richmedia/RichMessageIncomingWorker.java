/*
 * Handles one received rich message, picked by its key and type, on a worker thread. User images
 * download to the destination path given at construction. Downloadable types first get a
 * thumbnail, from a cached file or a fresh download, then the main file when the type is VCard or
 * downloads automatically. Location and friend messages are resolved in place. Results go to the
 * IRichMessagingListener that the manager holds under the same key, and download state goes to the
 * manager's download listener. Any exception ends the run and is reported as an Error state to
 * both listeners.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MediaCacheContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.CommunicationError;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.StringLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;

class RichMessageIncomingWorker implements Runnable {
	// ==============================================================================
	// Members
	// ==============================================================================
	private final RichMessagingManager _manager;
	/**
	 * Key that the listener is registered under in the manager, and the key passed to every
	 * download this worker starts.
	 */
	private final String _key;
	private final RichMessageType _type;
	private final Message _message;
	/**
	 * Only the five-argument constructor sets this. User images need it, and error statuses report
	 * it even when it is null.
	 */
	private String _destPath = null;
	/**
	 * Set to the cached or downloaded thumbnail path, or null when the thumbnail download left no
	 * file.
	 */
	private String _localThumbPath;

	// ==============================================================================
	// Constructors
	// ==============================================================================
	public RichMessageIncomingWorker(RichMessagingManager manager, String key,
			RichMessageType type, Message message, String destPath) {
		_manager = manager;
		_key = key;
		_type = type;
		_message = message;
		_destPath = destPath;
	}

	public RichMessageIncomingWorker(RichMessagingManager manager, String key, RichMessageType type,
			Message message) {
		this(manager, key, type, message, null);
	}

	// ==============================================================================
	// Interface Runnable
	// ==============================================================================
	@Override
	public void run() {
		try {
			// UserImage is tested before isDownloadable, so it wins over the general download
			// path; every remaining non-downloadable type counts as instant content.
			if (_type == RichMessageType.UserImage)
				handleUserImage();
			else if (_type.isDownloadable())
				handleDownloadableContent();
			else
				handleIntstantContent();

		} catch (AmazonS3Exception e) {
			e.printStackTrace();
			IRichMessagingListener listener = getListener();
			if (listener != null) {
				// An S3 403 with error code RequestTimeTooSkewed becomes AwsTimeTooSkewed, and any
				// other S3 failure stays General.
				int error = CommunicationError.General;
				if (e.getStatusCode() == 403
						&& e.getErrorCode().equals("RequestTimeTooSkewed"))
					error = CommunicationError.AwsTimeTooSkewed;

				// Both listeners are told only when a listener is registered for the key. The
				// download listener is called before the rich-message listener.
				_manager.getDownloadListener().onDownloadStatus(_key, _destPath, DownloadManager.State.Error,
						null, error, _message);

				listener.onRichMessageStatus(_key, _destPath, DownloadManager.State.Error,
						new Object[]{error, _message});

			}
		} catch (Exception e) {

			e.printStackTrace();

			// Unlike the S3 branch, the rich-message listener gets -1 in its args here, while the
			// download listener still gets General.
			IRichMessagingListener listener = _manager.getListeners().getValue(_key);
			if (listener != null) {
				_manager.getDownloadListener().onDownloadStatus(_key, _destPath, DownloadManager.State.Error,
						null, CommunicationError.General, _message);

				listener.onRichMessageStatus(_key, _destPath, DownloadManager.State.Error,
						new Object[]{-1, _message});

			}
		}
	}

	// ==============================================================================
	// Private
	// ==============================================================================
	private IRichMessagingListener getListener() {
		return _manager.getListeners().getValue(_key);
	}

	private void handleIntstantContent() {
		// Only Location and Friend are handled; any other instant type is just logged.
		switch (_type) {
			case Location:
				handleLocation();
				break;
			case Friend:
				handleFriend();
				break;
	
			default:
				Ln.e("fc_error",
						"* * * RichMessagingManager.GetRichMessageUrl() - unsupported type: %s",
						_type);
				break;
		}
		
	}

	private boolean handleFriend() {
		if (_type != RichMessageType.Friend)
			return false;
		
		IRichMessagingListener listener = _manager.getListeners().getValue(_key);
				
			Out<Uri> uri = new Out<Uri>();
			// The friend data comes from the message's rich media key, not from _key.
			FriendStruct friend = FriendStruct.create(_message.getRichMediaKey(), uri);
			String name = ContactExtra.getDisplayName(friend.name, null, friend.email, friend.userid);
			// With no listener, the display name is computed but the picture lookup is skipped and
			// nothing is reported.
			if (listener == null)
				return true;
			
			// Name and identity go out before the picture fetch, so the listener has them even
			// when no picture is found.
			listener.onRichMessageTextLoaded(_key, name);
			listener.onRichMessageFriendResolved(_key, friend.userid, friend.email, name, friend.fbid);
						
			Out<String> url = new Out<String>();
			Bitmap bmp = getPicture(friend.userid, friend.fbid, url);
			if (bmp != null) {
				listener.onRichMessageThumbLoaded(_key, url.value, bmp);
			}
		
			Ln.d("fc_tmp", "%%%%%%%%%%%% email: %s, name: %s, id: %s, fbid: %s - %s", 
					friend.email, friend.name, friend.userid, friend.fbid, url.value);
	
		return false;
	}
	
	private static Bitmap getPicture(String userid, String fbid, Out<String> url) {
		// try the user's own picture first, then fall back to the facebook picture
		String pictureUrl = ContactExtra.getPictureUrl(userid, false, false);
		Bitmap bmp = getPicture(pictureUrl);
		if (bmp == null) {
			pictureUrl = ContactExtra.getPictureUrl(fbid, true, false);
			bmp = getPicture(pictureUrl);
		}

		// url gets the last URL tried: the userid URL when that picture loaded, otherwise the fbid
		// URL, even if that also gave no bitmap.
		if (url != null)
			url.value = pictureUrl;
	
		return bmp;		
	}
	
	private static Bitmap getPicture(String url) {
		// An empty URL returns null without a request, so a missing userid sends the caller
		// straight to the fbid fallback; the status out-value is dropped.
		if (StringExtra.isNullOrEmpty(url))
			return null;
	
		Out<Integer> status = new Out<Integer>();
		return BitmapManager.instance().getRemoteBitmap(url, status);
	}

	/**
	 * Reports only the vCard name as text. It returns true only when a listener exists and parsing
	 * succeeded, and it swallows exceptions so the caller still goes on to download the file.
	 */
	private boolean handleVCard() {
		if (_type != RichMessageType.VCard)
			return false;
		
		try {
			
			IRichMessagingListener listener = _manager.getListeners().getValue(_key);
			if (listener == null)
				return false;
			
			VcardStruct vcard = VcardStruct.create(_key, null);
			listener.onRichMessageTextLoaded(_key, StringExtra.toNiceString(vcard.name));
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
	
		} 
		
		return false;
		
	}

	private void handleDownloadableContent() {
		// Cleared first so this run never reports a thumbnail path left over from an earlier
		// state.
		_localThumbPath = null;
		if (_type.isThumbAvailable()) {
			handleMediaThumb();
		} 
			
		// VCard files always download here; other types download only when the type says the
		// download is automatic.
		switch(_type) {
		case VCard:
			handleVCard();
			downloadFile(_message);
			break;
			
		default:
			if (_type.isAutomaticDownload())
				downloadFile(_message);
			break;
		}
	}

	private void handleMediaThumb() {
		boolean handled = false;
		String thumbPath = _message.getMediaThumbUri();
		// A thumbnail already stored on the message is reused only while its file still exists;
		// otherwise it is downloaded again.
		if (!StringExtra.isNullOrEmpty(thumbPath)) {
			File f = new File(thumbPath);
			if (f.exists())	{
				Ln.d("fc_tmp", "RichMesageWorker.handleDownloadableContent() - use cached thumb: %s", thumbPath);
				_localThumbPath = thumbPath;
				handleLocalThumb(_localThumbPath);
				handled = true;
			}
		} 
		
		
		if (!handled && _type.isThumbAvailable()) {
			_localThumbPath = downloadThumb();
			// The message's thumbnail URI is overwritten even when the download failed and the
			// path is null.
			_message.setMediaThumbUri(_localThumbPath);
			// make sure that the db content is updated.
			if (!_type.isAutomaticDownload())
				MediaCacheContentProvider.replace(FriendCallerApp.getAppContext(), _message, false);
		} 
	}

	private void handleUserImage() {
		// Without a destination path nothing is downloaded and no status is sent.
		if (!StringExtra.isNullOrEmpty(_destPath)) {
			downloadFile(_key, _destPath);
		}
	}
	
	private boolean handleLocation() {
		if (_type != RichMessageType.Location)
			return false;
		
		// The location is parsed from the key. When it can't be parsed the method returns without
		// notifying anyone.
		StringLocation loc = RichMessageExtra.extractLocation(_key);
		if (loc == null)
			return true;
		
		IRichMessagingListener listener = _manager.getListeners().getValue(_key);
		// Text is sent before the map image is fetched, so the address reaches the listener even
		// when the image fails.
		handleLocationMessageText();
		Out<String> url = new Out<String>();
		// Fetches a 120×120 map image; url receives its address, which is reported as the path
		// with state Finished.
		Bitmap bmp = GooglePlaces.getLocationBitmap(loc, 120, 120, url);
		if (bmp == null)
			return true;
	
		if (listener != null) {
			listener.onRichMessageThumbLoaded(_key, null, bmp);
			listener.onRichMessageStatus(_key, url.value, DownloadManager.State.Finished, null);
		}
		
		return true;
	}
	
	private void handleLocationMessageText() {
		if (_type != RichMessageType.Location)
			return;
		
		IRichMessagingListener listener = _manager.getListeners().getValue(_key);
		
		String text;
		// Stored media text is preferred. Otherwise the address is pulled from the key and saved
		// to the message and cache so later runs skip the lookup.
		if (!StringExtra.isNullOrEmpty(_message.getMediaText())) {
			Ln.d("fc_tmp", "---------- using message text: %s", _message.getMediaText());
			text =  _message.getMediaText();
		} else {
			Ln.d("fc_tmp", "---------- getting location address....");
			text = RichMessageExtra.extractAddress(_key);		
			Ln.d("fc_tmp", "---------- getting location address.... - done: %s", text);
			
			//save extracted address in database.
			_message.setMediaText(text);
			MediaCacheContentProvider.replace(FriendCallerApp.getAppContext(), _message, false);
		}
		
		// Empty text is still persisted above but is not sent to the listener.
		if (StringExtra.isNullOrEmpty(text) || listener == null)
			return;		
		
		listener.onRichMessageTextLoaded(_key, text);
	}
	
	private String downloadThumb() {
		// Puts "thumb-" after the type prefix. For prefix P, key "Pabc" becomes "Pthumb-abc".
		// String.replace rewrites every occurrence of the prefix.
		String key = _key.replace(_type.getPrefix(), 
				_type.getPrefix() + "thumb-");
		String destPath = _manager.getRichMediaFilepath(key, DownloadType.Thumb);
		// No listener and a false flag are passed, and success is judged only by the file existing
		// right after the call returns.
		destPath = DownloadManager.instance().startDownload(key, destPath, 
				DownloadType.Thumb, null, false, _message);
	
		File f = new File(destPath);
		if (!f.exists()) {
			Ln.e("fc_error", "RichMessagingManager.downloadThumb() - Thumb file not found!");	
			return null;
		}
		
		handleLocalThumb(destPath);	
		
		return destPath;
	}

	private void handleLocalThumb(String path) {
		// BitmapFactory.decodeFile returns null for a file it can't decode, and the listener then
		// gets a null bitmap with the path.
		Bitmap bmp = BitmapFactory.decodeFile(path);
		IRichMessagingListener listener = _manager.getListeners().getValue(_key);
		if (listener != null)
			listener.onRichMessageThumbLoaded(_key, path, bmp);
	}

	private void downloadFile(Message message) {
		if (!_type.isDownloadable())
			return;
	
		// An existing local copy of the media skips the download entirely.
		if (handleExistingMedia(message))
			return;
		
		String destPath = _manager.getRichMediaFilepath(_key);
		// Unlike the thumbnail download, this passes the manager's download listener and a true
		// flag.
		DownloadManager.instance().startDownload(_key, destPath, _type.getDownloadType(), _manager.getDownloadListener(), true, message);	
	}

	private boolean handleExistingMedia(Message message) {
		String path = message.getMediaUri();
		Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - messageMedia: %s", path);
		if (!StringExtra.isNullOrEmpty(path)) {
			File f = new File(path);
			if (f.exists()) {
				Ln.d("fc_tmp", "RichMesageWorker.downloadFile() - use cached media: %s", path);
				
				// Only incoming messages get a Finished status for cached media; for others the
				// cached file is used silently.
				if (_message.getEventType() == MessageEventType.MessageIn)
					_manager.getDownloadListener().onDownloadStatus(_key, path, DownloadManager.State.Finished, _type.getDownloadType(), null, false);
				
				return true;
			}
		} 
		
		return false;
	}
	
	private void downloadFile(String key, String destPath) {
		// Downloads under _key to the caller's destPath with the same listener and flag as the
		// main-file download.
		DownloadManager.instance()
			.startDownload(_key, destPath, _type.getDownloadType(), _manager.getDownloadListener(), true, _message);	
	}



}
