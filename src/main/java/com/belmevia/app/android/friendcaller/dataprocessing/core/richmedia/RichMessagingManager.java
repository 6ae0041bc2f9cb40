/*
 * Singleton that coordinates rich-media messages. It resolves content keys to types and local file
 * paths, and it schedules incoming loads on a four-thread pool and outgoing uploads on a
 * one-thread pool. Listeners are kept in a BiMap keyed by content key, and workers reach them
 * through getListeners(). Most public entry points that start work spawn a short-lived thread that
 * only builds a worker and hands it to an executor, so the synchronized caller returns without
 * waiting. Locations and vCards skip upload and go out as text through
 * FriendCallerServiceMediator.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.location.Address;
import android.location.Location;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.AwsUploadWorker;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;
import com.belmevia.lib.android.friendcaller.util.BiMap;
import com.belmevia.lib.android.friendcaller.util.extra.LocationExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichMessagingManager {
	private static final RichMessagingManager __instance = new RichMessagingManager();	
	/**
	 * At most four incoming loads run at once; further ones queue.
	 */
	private final ExecutorService _incomingExecutor = Executors.newFixedThreadPool(4);
	/**
	 * A single thread, so outgoing uploads run one at a time.
	 */
	private final ExecutorService _outgoingExecutor = Executors.newFixedThreadPool(1);
	/**
	 * A single listener instance is handed to DownloadManager for every download started by
	 * handleDownloadAction.
	 */
	private final DownloadListener _downloadListener = new DownloadListener(this);
	/**
	 * Maps a content key to the listener that wants status for it. Friend actions and workers look
	 * listeners up by key.
	 */
	private final BiMap<String, IRichMessagingListener > _listeners = new BiMap<String, IRichMessagingListener>(); 

	// -----------------------------------------------------------------------------
	// PROPERTIES
	// -----------------------------------------------------------------------------
	public static RichMessagingManager instance(){
		return __instance;
	}

	/**
	 * Every synchronized method here locks the manager itself, so registration cannot interleave
	 * with the load and send entry points.
	 */
	synchronized public boolean addListener(IRichMessagingListener listener, String url){
		return _listeners.add(url, listener);
	}
	
	synchronized public boolean removeListener(IRichMessagingListener listener){
		return _listeners.removeValue(listener);
	}
	
	synchronized public boolean removeListener(String key){
		return _listeners.removeKey(key);
	}
	
	public RichMessageType getRichMessageType(String content){
		return RichMessageType.create(content);
	}
	
	public boolean isRichContent(String content){
		return getRichMessageType(content) != null;
	}
	
	/**
	 * The cast picks the RichMessageType overload for the null argument; otherwise the call would
	 * be ambiguous with the DownloadType overload.
	 */
	public String getRichMediaFilepath(String keyUrl){
		return getRichMediaFilepath(keyUrl, (RichMessageType)null);
	}
	
	/**
	 * When type is null it is derived from the prefix of keyUrl. The result is null for a null
	 * keyUrl or an unknown prefix. Any exception is printed and also yields null.
	 */
	public String getRichMediaFilepath(String keyUrl, RichMessageType type){
		String result = null;
		
		try{
			if(keyUrl != null){
				if(type == null)
					type = RichMessageType.create(keyUrl);
				
				if(type != null){
					final DownloadType downloadType = type.getDownloadType();
					result = getRichMediaFilepath(keyUrl, downloadType);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Strips the key out of keyUrl and asks MediaExtra for its path under the given download type.
	 * Passing the path through java.io.File returns it in File's normalized form.
	 */
	public String getRichMediaFilepath(String keyUrl, DownloadType downloadType){
		String result = null;
		
		final String key = RichMessageExtra.extractKey(keyUrl);
		final String filepath = MediaExtra.getMediaPath(downloadType, key);
		
		if(filepath != null){
			File f = new File(filepath);
			result = f.getPath();
		}
		
		return result;
	}
	
	/**
	 * True only for an existing regular file with nonzero length, so a zero-byte file counts as
	 * missing. Null or empty keys give false.
	 */
	public boolean doesFileExist(String keyUrl, RichMessageType type){
		boolean result = false;
		
		if(!StringExtra.isNullOrEmpty(keyUrl)){
			final String path = getRichMediaFilepath(keyUrl, type);
			if(path != null){
				File f = new File(path);
				if(f.exists() && f.isFile() && f.length() > 0)
					result = true;
			}
		}
		
		return result;
		
	}

	// -----------------------------------------------------------------------------
	// Public
	// -----------------------------------------------------------------------------

	synchronized public void onRichMessageAction(final String key, final RichMessageType type, final Message message) {
		// Friend content triggers an invitation, and every other type triggers a download. A null
		// key, type or message does nothing.
		if(type != null && key != null && message != null){
			switch(type){
			case Friend: handleFriendAction(key, type, message); break;
			default:
				handleDownloadAction(key, type, message);
			}
		}
	}

	private void handleFriendAction(final String key, final RichMessageType type, final Message message){
		// Runs the invitation on its own thread, so the synchronized caller does not wait for
		// inviteFriend.
		new Thread() {
			public void run() {
				IRichMessagingListener listener = null;
				
				try{
					// The listener is looked up once by key. If none is registered, the invitation
					// still runs, only without status callbacks.
					listener = getListeners().getValue(key);			
				
					Out<Uri> uri = new Out<Uri>();
					FriendStruct friend = FriendStruct.create(message.getRichMediaKey(), uri);
					// Status sequence: Error alone when the friend cannot be parsed; otherwise
					// Started, then Finished or Error depending on inviteFriend's result.
					if(friend == null){
						if(listener != null)
							listener.onRichMessageStatus(key, null, DownloadManager.State.Error, null);
					}
					else{
						if(listener != null)
							listener.onRichMessageStatus(key, uri.toString(), DownloadManager.State.Started, new Object[]{message});
										
						// The invitation uses the parsed name and email with the standard invite
						// text from resources.
						Invitation inviation = new Invitation(friend.name, null, friend.email, FriendCallerApp.getAppContext().getString(R.string.InviteFriendStdMessage));
						boolean success = FriendCallerServiceMediator.instance().inviteFriend(inviation, true);
						if(listener != null){
							if(success)
								listener.onRichMessageStatus(key, uri.toString(), DownloadManager.State.Finished, new Object[]{message});
							else
								listener.onRichMessageStatus(key, null, DownloadManager.State.Error, null);
						}
					}
				}
				catch(Exception ex){
					// Any exception, including one from a listener callback, is printed and
					// reported as Error when a listener is known.
					ex.printStackTrace();
					
					if(listener != null)
						listener.onRichMessageStatus(key, null, DownloadManager.State.Error, null);
				}
			}
		}
		.start();
	}
	
	private void handleDownloadAction(final String key, final RichMessageType type, final Message message){
		// The destination path comes from the key and the type's download type. The shared
		// _downloadListener, not a per-call listener, receives progress.
		final String destination = getRichMediaFilepath(key, type.getDownloadType());
		DownloadManager.instance().startDownload(key, destination, type.getDownloadType(), _downloadListener, true, message);		
	}
	/**
	 * message is dereferenced in the log call before any check, so a null message throws; that
	 * exception is caught and gives false. True only means a worker was scheduled. False also
	 * results from a null listener or a key without a known prefix.
	 */
	synchronized public boolean loadRichMessage(final String key, final Message message, IRichMessagingListener listener){
	
		
		boolean result = false;
		try{
			Ln.d("fc_tmp", "loadRichMessage() - %s / %s / %s", key, message.getMediaUri(), message.getMediaThumbUri());
			
			final RichMessageType type = RichMessageType.create(key);

			if(listener != null && type != null){                                                                                    
				result = internalLoadIncomingMessage(key, message, type, listener);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = false;
		}
		
		return result;
	}

	synchronized public boolean loadFile(final String key, final String destPath, IRichMessagingListener listener){
		// Starts true and is cleared for a null listener, an unknown key prefix or an exception.
		// The worker gets no message but gets destPath as its target.
		boolean result = true;
		try{
			Ln.d("fc_tmp", "loadFile() - %s", key);
			
			
			final RichMessageType type = RichMessageType.create(key);

			if(listener != null && type != null){
				try {
					// Drops any earlier registration of this listener before mapping it to the new
					// key, so a reused listener stops hearing about its previous content.
					removeListener(listener);
					addListener(listener, key);
					
					new Thread() {					
						public void run() {
							final RichMessageIncomingWorker runnable = new RichMessageIncomingWorker(RichMessagingManager.this, key, type, null, destPath);
							_incomingExecutor.execute(runnable);
						}
					}
					.start();
				}
				catch(Exception ex){
					ex.printStackTrace();
					result = false;
				}
			}
			else{
				result = false;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = false;
		}
		
		return result;
	}
	

	/**
	 * Registers the listener the same way as loadFile, then schedules a worker that carries the
	 * message. Returns true once the scheduling thread has started, before the load runs.
	 */
	private boolean internalLoadIncomingMessage(final String key, final Message message, final RichMessageType type, IRichMessagingListener listener){
		boolean result = false;
		
		try {
			
			removeListener(listener);
			addListener(listener, key);
			
			new Thread() {					
				public void run() {
					final RichMessageIncomingWorker runnable = new RichMessageIncomingWorker(RichMessagingManager.this, key, type, message);
					_incomingExecutor.execute(runnable);
				}
			}
			.start();
			result = true;
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = false;
		}
		
		return result;
	}
	// -----------------------------------------------------------------------------
	// Upload
	// -----------------------------------------------------------------------------
	
	synchronized public void sendUserPicture(final String userid, 
										final String key,
										final String path, 
										final AwsBucket bucket,
										final DownloadManager.IDownloadListener listener){
		
		// A null or empty path does nothing. The upload goes through AwsUploadWorker on the
		// outgoing pool, and a predefined key is set only when one is given.
		if(!StringExtra.isNullOrEmpty(path)){
			new Thread() {
				public void run() {
					final AwsUploadWorker runnable = new AwsUploadWorker(RichMessagingManager.this, new String[]{userid}, path, bucket, listener); 
					if(key != null)
						runnable.setPredefinedKey(key);
					_outgoingExecutor.execute(runnable);
				}
			}
			.start();
		}
	}

	synchronized public void sendRichMessage(final String userid, final String path, AwsBucket bucket, final String multiMessageText){
		// Wraps a single recipient in an array, with no predefined key and no direct listener.
		sendRichMessage(new String[]{userid}, path, bucket, null, multiMessageText, null);		
	}

	synchronized public void sendRichMessage(final String[] userid, final String path, AwsBucket bucket, final String multiMessageText){
		sendRichMessage(userid, path, bucket, null, multiMessageText, null);		
	}

	/**
	 * With a predefinedMessage, the worker reuses it and takes its key from the second element of
	 * getMediaTypeAndKey(). A null message, or a null pair, leaves both unset, and no
	 * multi-message text is passed.
	 */
	synchronized public void sendRichMessage(final String userid, final String path, final AwsBucket bucket, final Message predefinedMessage){
		if(!StringExtra.isNullOrEmpty(path)){
			new Thread() {
				public void run() {
					final RichMessageOutgoingWorker runnable = new RichMessageOutgoingWorker(RichMessagingManager.this, new String[]{userid}, path, bucket, null); 
					if(predefinedMessage != null)
						runnable.setPredefinedMessage(predefinedMessage);
					final StringPair kv = predefinedMessage != null ? predefinedMessage.getMediaTypeAndKey() : null;					
					if(kv != null)
						runnable.setPredefinedKey(kv.second());
					_outgoingExecutor.execute(runnable);
				}
			}
			.start();
		}
	}

	synchronized public void sendRichMessage(final String[] userid, 
												final String path, 
												AwsBucket bucket, 
												final String predefinedKey, 
												final String multiMessageText,
												final DownloadManager.IDownloadListener directListener){
		
		// An empty path is ignored without any callback to directListener.
		if(!StringExtra.isNullOrEmpty(path)){
			new Thread() {
				public void run() {
					final RichMessageOutgoingWorker runnable = new RichMessageOutgoingWorker(RichMessagingManager.this, userid, path, bucket, directListener); 
					// Multi-message text is set only when non-empty, and the key only when
					// non-null, so the worker keeps its own defaults otherwise.
					if(!StringExtra.isNullOrEmpty(multiMessageText))
						runnable.setMultiMessageText(multiMessageText);
					if(predefinedKey != null)
						runnable.setPredefinedKey(predefinedKey);
					_outgoingExecutor.execute(runnable);
				}
			}
			.start();
		}
	}	
	
	/**
	 * Sends the location as a text message built by toRichMessage instead of uploading anything. A
	 * null location does nothing.
	 */
	synchronized public void sendLocation(final String userid, final Location location, final Address address, final String multiMessageText){
		if(location != null){
			new Thread() {
				public void run() {
					String locationString = toRichMessage(location, address);
					if(!StringExtra.isNullOrEmpty(locationString))
						FriendCallerServiceMediator.instance().sendMessage(userid, locationString, false, null, multiMessageText, true);				
				}
			}
			.start();
		}
	}

	synchronized public void sendLocation(final String userid, final SimplePlace place, final String multiMessageText ){
		if(place != null){
			new Thread() {
				public void run() {
					String locationString = toRichMessage(place);
					if(!StringExtra.isNullOrEmpty(locationString))
						FriendCallerServiceMediator.instance().sendMessage(userid, locationString, false, null, multiMessageText, true);				
				}
			}
			.start();
		}
	}

	synchronized public void sendVCard(final String userid, final String vcard, final String multiMessageText ){
		if(!StringExtra.isNullOrEmpty(vcard)){
			new Thread() {
				public void run() {
					FriendCallerServiceMediator.instance().sendMessage(userid, vcard, false, null, multiMessageText, true);				
				}
			}
			.start();
		}
	}

	// -----------------------------------------------------------------------------
	// PROTECTED
	// -----------------------------------------------------------------------------
	
	public DownloadListener getDownloadListener(){ return _downloadListener; }

	/**
	 * Returns the live map itself, not a copy.
	 */
	BiMap<String, IRichMessagingListener> getListeners(){ return _listeners; }

	public static String toRichMessage(Location location, Address address){
		String result = null;
		
		if(location == null)
			return result;
		
		StringBuilder sb = new StringBuilder();
		sb.append(RichMessageType.Location.getPrefix())
			.append(location.getLatitude())
			.append("x")
			.append(location.getLongitude())
		;
		
		if(address != null){
			String text = LocationExtra.toString(address, ", ");
			sb.append("@addr=")
				.append(text);
		}
		
		result = sb.toString();
		
		
		return result;
	}
	
	public static String toRichMessage(final SimplePlace place){
		String result = null;
		
		if(place != null && !StringExtra.isNullOrEmpty(place.reference)){
			StringBuilder sb = new StringBuilder();
			sb.append(RichMessageType.Location.getPrefix())
				.append(place.latitude)
				.append("x")
				.append(place.longitude)
				.append("@ref=")
				.append(place.reference);
			result = sb.toString();
		}
		
		return result;	
	}

}
