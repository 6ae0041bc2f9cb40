/*
 * Fetches S3 objects by key into local files through a shared instance, either inline on the
 * caller's thread or on a four-thread pool. It reports Started, progress, Finished or Error to a
 * listener. A synchronized set of pending keys lets only one download per key run. The task clears
 * that key on success and when it fails. Listeners are also recorded in paired key-to-listener and
 * listener-to-key maps.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.lib.android.friendcaller.util.storage.Cache;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
	
	/**
	 * Each state carries a fixed integer, from -1 for None to 4 for Error, read through value().
	 */
	public enum State {
		None(-1),
		Started(0),
		Pending(1),
		Stopped(2),
		Finished(3),
		Error(4);
		
		private final int _value;
		
		public int value() {
			return _value;
		}
		
		State(int value) {
			_value = value;
		}
	}
	
	public interface IDownloadListener {
		/**
		 * From DownloadFile, args holds the caller's arg for Started, that arg plus true for
		 * Finished, and for Error the error code, optionally followed by a Message.
		 */
		void onDownloadStatus(String key, String path, State state, DownloadType type, Object... args);
		void onDownloadProgress(String key, int progressInPercent, DownloadType downloadType);
	}
	private static final DownloadManager __instance = new DownloadManager(); 
	
	public static DownloadManager instance() {
		return __instance;
	}  	
	
	private final ExecutorService _executor = Executors.newFixedThreadPool(4);
	private final Cache<String, String> _cache = new Cache<String, String>(500);
	/**
	 * Kept in step by addListener and removeListener, so each listener maps to one key and back.
	 */
	private final Map<String, IDownloadListener> _keyToListenerMap = Collections.synchronizedMap(new HashMap<String, IDownloadListener>());
	private final Map<IDownloadListener, String> _liistenerToUrlKey = Collections.synchronizedMap(new HashMap<IDownloadListener, String>());
	private final Set<String> _pendingDownloads = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * A null listener or key is rejected with false; an existing entry for the same key or
	 * listener is overwritten.
	 */
	public synchronized boolean addListener(IDownloadListener l, String key) {
		if(l == null || key == null)
			return false;
		
		_keyToListenerMap.put(key, l);
		_liistenerToUrlKey.put(l, key);
		
		return true;
	}
	
	/**
	 * Returns true only when the listener was registered, and then removes both directions of the
	 * mapping.
	 */
	public synchronized boolean removeListener(IDownloadListener l) {
		if(l != null) {
			String key = _liistenerToUrlKey.remove(l);
			if(key != null) {
				_keyToListenerMap.remove(key);
				return true;
			}			
		}
		return false;
	}

	/**
	 * Wraps the object content in a buffer without downloading it. The result is null when the
	 * object is missing or any error occurs, and the caller must close the stream.
	 */
	public synchronized InputStream getInputStream(String key) {
		InputStream is = null;
		try {		
			S3Object s3Object = AwsHandler.instance().getS3Object(key);
			if(s3Object == null) {
				Ln.e("fc_error", "* * * Warning DownloadManager.download() - Unable to get S3Object for: %s", key);
			}
			else {
				Ln.d("fc_tmp", "getInputStream(): %s", key);
				is = new BufferedInputStream(s3Object.getObjectContent());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Returns path when the download starts or is already pending, and null for a null key or a
	 * setup failure. With startThread false the whole transfer runs on the caller's thread while
	 * this manager's lock is held, blocking the other synchronized methods until it ends.
	 */
	public synchronized String startDownload(final String key, final String path, final DownloadType downloadType, final IDownloadListener l, boolean startThread, Object arg) {		
		
		if(key == null)
			return null;
		
		try {
			Ln.d("fc_tmp", "startDownload() - %s / %s", key, path);
			
			// A duplicate key returns at once without registering the new listener, so only the
			// first caller's listener gets events.
			if(_pendingDownloads.contains(key)){
				Ln.d("fc_tmp", "DownloadManager.startDownload() - download already starded: %s", key);
				return path;
			}
			
			// Removing first drops any earlier key this listener was bound to before binding it to
			// this key.
			this.removeListener(l);
			this.addListener(l, key);			
			_pendingDownloads.add(key);			
			
			final Object taskArg = arg;
			final DownloadFile r = new DownloadFile(key, path, downloadType, l, taskArg);
			if(startThread) {
				// The extra thread only hands the task to the pool, so this method returns before
				// the download starts.
				new Thread() {
					public void run() {
						_executor.execute(r);
					}
				}.start();
			}
			else
				r.run();
			
			
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		onError(key);
		
		return null;
	}

	private void onError(String key) {
		_pendingDownloads.remove(key);
	}
	
	private class DownloadFile implements Runnable {
		
		private final String _key;
		private final String _destination;
		private final IDownloadListener _listener;
		private final DownloadType _downloadType;
		private final Object _arg;
		
		public DownloadFile(String key, String destination, DownloadType downloadType, IDownloadListener aListener, Object arg) {
			_key = key;
			_destination = destination;
			_listener = aListener;
			_downloadType = downloadType;
			_arg = arg;
		}
		
		@Override
		public void run() {
			try {		
				S3Object s3Object = AwsHandler.instance().getS3Object(_key);
				if(s3Object == null) {
					Ln.e("fc_error", "* * * Warning DownloadManager.run() - Unable to get S3Object for: %s", _key);
					_pendingDownloads.remove(_key);
					if(_listener != null)
						_listener.onDownloadStatus(_key, _destination, State.Error, _downloadType, getErrorArgs(CommunicationError.General));
				}
				else {
					Ln.d("fc_tmp", "DOWNLOAD: %s / %s / %s", _key, _downloadType, _destination);
					if(_listener != null)
						_listener.onDownloadStatus(_key, _destination, State.Started, _downloadType, _arg);
					
					// Progress is bytes so far times 100 over the content length, sent after each
					// 1 KB read; 512 of 1024 bytes gives 50.
					long filesize = s3Object.getObjectMetadata().getContentLength();
					InputStream is = new BufferedInputStream(s3Object.getObjectContent());
					OutputStream os = new FileOutputStream(_destination);
					byte data[] = new byte[1024];
					int count;
					long total = 0;
					while((count = is.read(data)) != -1) {
						total += count;
						if(_listener != null) {
							int progress = (int)(total*100/filesize);
							_listener.onDownloadProgress(_key,  progress, _downloadType);
						}
						os.write(data, 0, count);
					}
					os.flush();
					os.close();
					is.close();
					if(_listener != null) 
						_listener.onDownloadStatus(_key, _destination, State.Finished, _downloadType, _arg, true);
					
					// The key is released only after the file is complete, so a new request for it
					// during the copy counts as already pending.
					_pendingDownloads.remove(_key);
				}
			} catch (AmazonS3Exception ex) {
				ex.printStackTrace();
				onError(_key);
				if(_listener != null) {
					int errorCode = CommunicationError.General;
					// Same mapping as uploads: a 403 RequestTimeTooSkewed becomes
					// AwsTimeTooSkewed, anything else General.
					if(ex.getStatusCode() == 403 && ex.getErrorCode().equals("RequestTimeTooSkewed"))
						errorCode = CommunicationError.AwsTimeTooSkewed;
					Object[] errorArgs = getErrorArgs(errorCode);
					_listener.onDownloadStatus(_key, _destination, State.Error, _downloadType, errorArgs);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				onError(_key);
				if(_listener != null) {
					Object[] errorArgs = getErrorArgs(CommunicationError.General);					
					_listener.onDownloadStatus(_key, _destination, State.Error, _downloadType, errorArgs);
				}
			}
		}

		/**
		 * Attaches the task's arg only when it is a Message, giving {-100, msg} or just {-1}.
		 */
		private Object[] getErrorArgs(int errorCode) {
			Object[] errorArgs = null;
			Message msg = null;
			if(_arg != null && _arg instanceof Message)
				msg = (Message)_arg;
			if(msg != null)
				errorArgs = new Object[] {errorCode, msg}; 
			else
				errorArgs = new Object[] {errorCode};
			return errorArgs;
		}
		
	}
}
