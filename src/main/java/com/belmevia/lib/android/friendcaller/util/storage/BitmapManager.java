/*
 * Loads bitmaps by URL into a two-tier memory cache: this map keeps the most recently used
 * bitmaps, and entries it evicts move to a soft-reference cache that the garbage collector may
 * empty. Callers either block on getRemoteBitmap or pass a listener. A listener is recorded
 * against its URL while a request joins a bounded queue. A worker thread, started on demand and
 * ending once idle, hands each request to a four-thread pool whose task downloads the image and
 * calls every listener waiting on that URL. User-image URLs try the disk store first; others use
 * an HTTP GET that follows Location headers.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapManager extends Cache<String, Bitmap> {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_URI = -1;
	public static final int ERROR_FETCHING_BITMAP = -2;

	private static final int __hardCacheSize = 30;
	private static final int __softCacheSize = 20;

	private static ExecutorService __getRemoteImageThreadPool = Executors
			.newFixedThreadPool(4);

	/**
	 * The hard cache of 30 bitmaps is the instance itself; evicting beyond that copies the entry
	 * into the 20-entry soft cache as a SoftReference.
	 */
	private static BitmapManager __instance = new BitmapManager(__hardCacheSize);
	private static SoftBitmapCache _softCache = new SoftBitmapCache(
			__softCacheSize);

	private WorkingThread _workingThread;
	/**
	 * trimRequestQueueIfNecessary drops the oldest request once 199 are waiting, so the add that
	 * follows normally finds room below this capacity.
	 */
	private final int _requestQueueLength = 200;
	private final ArrayBlockingQueue<RemoteImageRequest> _requestQueue = new ArrayBlockingQueue<RemoteImageRequest>(
			_requestQueueLength);
	/**
	 * Both maps are kept in step under the instance lock: each URL maps to the listeners waiting
	 * for it, and each listener maps back to the one URL it last asked for, which deleteListener
	 * uses to find its set.
	 */
	private final Map<String, Set<IBitmapListener>> _urlToListener = Collections
			.synchronizedMap(new HashMap<String, Set<IBitmapListener>>());
	private final Map<IBitmapListener, String> _listenerToUrl = Collections
			.synchronizedMap(new HashMap<IBitmapListener, String>());

	/**
	 * Holds URIs whose fetch threw; getRemoteBitmap rejects them with ERROR_INVALID_URI without a
	 * network call. Nothing here removes entries, and getInvalidUris returns this live set rather
	 * than a copy.
	 */
	private final Set<String> _invalidUris = Collections
			.synchronizedSet(new HashSet<String>());

	public static BitmapManager instance() {
		return __instance;
	}

	private BitmapManager(int hardCacheSize) {
		super(hardCacheSize);
	}

	public interface IBitmapListener {
		void onRemoteBitmapLoaded(Bitmap bitmap, String uri);
	}

	public Set<String> getInvalidUris() {
		return _invalidUris;
	}

	public class GetRemoteBitmapRunnable implements Runnable {
		private String _url;
		private Bitmap _result;
		private int _error = ERROR_NONE;

		private final Object _extraData;

		public GetRemoteBitmapRunnable(String uri, IBitmapListener listener,
				Object extraData) {
			_url = uri;
			_extraData = extraData;
		}

		public Bitmap getBitmap() {
			return _result;
		}

		public String getUrl() {
			return _url;
		}

		public int getError() {
			return _error;
		}

		public Object getExtraData() {
			return _extraData;
		}

		@Override
		public void run() {
			try {
				if (_url != null) {
					// Pool threads are reused, so the thread keeps this lowest priority for later
					// tasks too.
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
					Out<Integer> error = new Out<Integer>(ERROR_NONE);
					_result = downloadRemoteBitmap(_url, _extraData, error);
					_error = error.value;
					// Listeners are called even when loading failed, in which case they receive a
					// null bitmap with the URL.
					notifyRemoteBitmapLoaded(_result, _url);

					// Clearing the URL makes a second run a no-op; getBitmap returns null after
					// run, while getError keeps the code.
					_result = null;
					_url = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each waiting listener is unregistered and then called once, so a later load of the same URL
	 * reaches only listeners added since. Callbacks run while holding the instance lock.
	 */
	public synchronized void notifyRemoteBitmapLoaded(Bitmap bitmap, String url) {
		Set<IBitmapListener> listeners = _urlToListener.get(url);
		
		if (listeners != null) {
			_urlToListener.remove(url);
			for (IBitmapListener cur : listeners) {
				_listenerToUrl.remove(cur);
				cur.onRemoteBitmapLoaded(bitmap, url);
			}
			listeners.clear();
		} else {
			Ln.d("fc_tmp", "* * * * * BitmapManager.notifyRemoteBitmapLoaded() - no listner for url: %s", url);
		}
	}

	public synchronized void deleteListener(IBitmapListener listener) {
		if (listener != null) {
			String url = _listenerToUrl.get(listener);
			_listenerToUrl.remove(listener);

			Set<IBitmapListener> listeners = _urlToListener.get(url);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Drains the request queue into the download pool; it ends after a poll returns nothing within
	 * 3 seconds and the queue is still empty.
	 */
	private class WorkingThread extends Thread {

		@Override
		public void run() {
			try {
				while (true) {
					RemoteImageRequest curRequest = _requestQueue.poll(3
							, TimeUnit.SECONDS);

					// The emptiness check and the clearing of _workingThread share the lock that
					// getRemoteBitmap holds while enqueuing and testing _workingThread, so a
					// request added during shutdown is either seen here or causes a new worker to
					// start.
					if (curRequest == null) {
						synchronized (BitmapManager.this) {
							if (_requestQueue.isEmpty()) {
								_workingThread = null;
								break;
							}
						}
						continue;
					}

					__getRemoteImageThreadPool
							.execute(new GetRemoteBitmapRunnable(
									curRequest.url, curRequest.listener,
									curRequest.extraData));
				}
			} catch (Exception e) {
			}
		}
	}

	private class RemoteImageRequest {
		public String url;
		public IBitmapListener listener;
		public Object extraData;

		public RemoteImageRequest(String url, IBitmapListener listener,
				Object extraData) {
			this.url = url;
			this.listener = listener;
			this.extraData = extraData;
		}
	}

	/**
	 * Null arguments are ignored. Several callers asking for the same URL share one set, so
	 * whichever download for it finishes first notifies them all.
	 */
	private synchronized void addListener(IBitmapListener listener, String url) {
		if (listener != null && url != null) {
			_listenerToUrl.put(listener, url);

			Set<IBitmapListener> listeners = _urlToListener.get(url);
			if (listeners == null) {
				listeners = new HashSet<BitmapManager.IBitmapListener>();
				_urlToListener.put(url, listeners);
			}
			listeners.add(listener);
		}
	}
	
	/**
	 * For user-image URLs, returns the disk copy from UserImageStore when a ContactData is given
	 * and the copy is not dirty; otherwise it decodes the stream from DownloadManager and stores a
	 * decoded result in memory and on disk. Other URLs take the HTTP path with caching on. error
	 * is set only on that path.
	 */
	private Bitmap downloadRemoteBitmap(String url
			, Object extraData, Out<Integer> error){
		Bitmap result = null;
		RichMessageType type = RichMessageType.create(url);
		
		if (type == RichMessageType.UserImage){
			Out<Boolean> isDirty = new Out<Boolean>();
			
			Bitmap bitmap = null;
			
			if (extraData != null){
				bitmap = UserImageStore.instance().get(url
						, (ContactData) extraData, isDirty);
			}
			
			Ln.d("fc_tmp", "BitmapManager.downloadRemoteBitmap() - fromDisk: %s, dirty: %b", url, isDirty.value);
			
			if (bitmap != null && !isDirty.value){
				// A bitmap read from disk is returned without being added to the memory cache.
				result = bitmap;
			}else{
				InputStream is = DownloadManager.instance().getInputStream(url);
				
				bitmap = null;
				if (is != null){
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
					
					if (bitmap != null){
						put(url, bitmap); // put to memory cache
						
						UserImageStore.instance().store(url, bitmap, (ContactData)extraData);
					}
					
					result = bitmap;
				}
			}
		}else{
			result = getRemoteBitmap(url, true, error);
		}
		
		return result;
	}

	/**
	 * Blocking variant: checks the memory cache, then downloads on the calling thread. Any
	 * exception is printed and yields null. extraData is null here, so user-image URLs skip the
	 * disk read.
	 */
	public Bitmap getRemoteBitmap(String url, Out<Integer> error) {
		Bitmap bitmap = null;
		try {

			bitmap = getCachedRemoteBitmap(url);

			if (bitmap != null) {
				Ln.d("fc_tmp", "########BitmapManager.getRemoteBitmap() - cache hit - %s", url);
			} else {
				bitmap = downloadRemoteBitmap(url, null, error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Asynchronous variant: a null url or listener is only logged. A cache hit calls the listener
	 * on the caller's thread before returning; a miss queues a request.
	 */
	public void getRemoteBitmap(String url, IBitmapListener listener,
			Object extraData) {
		if (url != null && listener != null) {
			try {
				Bitmap bitmap = getCachedRemoteBitmap(url);
				if (bitmap != null) {
					Ln.d("fc_tmp", "########BitmapManager.getRemoteBitmap() - cache hit - %s", url);
					listener.onRemoteBitmapLoaded(bitmap, url);
				} else {

					// The listener is registered before the request is queued, so a download that
					// finishes quickly still finds it.
					addListener(listener, url);
					RemoteImageRequest request = new RemoteImageRequest(url,
							listener, extraData);
					trimRequestQueueIfNecessary();
					synchronized (this) {
						_requestQueue.add(request);

						// Starts a worker if none is recorded or the recorded one has died, for
						// example after an exception ended its loop.
						if (_workingThread == null || !_workingThread.isAlive()) {
							_workingThread = new WorkingThread();
							_workingThread.setName("RemoteImage Worker");
							_workingThread.start();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Ln.e("fc_error",
					"* * * Error: BitmapManager.getRemoteBitmap() - invalid parameters: %s / %s",
					url, listener);
		}
	}

	/**
	 * At 199 queued requests, removes the oldest and unregisters its listener, which then gets no
	 * callback. Example: 199 waiting, take leaves 198, and the caller's add brings it back to 199.
	 */
	private void trimRequestQueueIfNecessary() throws InterruptedException {
		if (_requestQueue.size() >= _requestQueueLength-1) {
			if (!_requestQueue.isEmpty()) {
				RemoteImageRequest trimmed = _requestQueue.take();
				if (trimmed != null) {
					deleteListener(trimmed.listener);
				}
			}
		}
	}

	public Bitmap getCachedRemoteBitmap(String url) {
		return get(url);
	}

	/**
	 * Uses a new client per call. A null or empty URI, or one in _invalidUris, fails with
	 * ERROR_INVALID_URI, and a cache hit sets ERROR_NONE. A successful fresh download leaves error
	 * untouched.
	 */
	public Bitmap getRemoteBitmap(String uri, boolean addToCache,
			Out<Integer> error) {

		Bitmap result = null;
		
		Bitmap bitmap = null;
		if (!StringExtra.isNullOrEmpty(uri) && !_invalidUris.contains(uri)) {
			bitmap = getCachedRemoteBitmap(uri);

			if (bitmap == null) {
				DefaultHttpClient client = WebExtra
						.getClient(10000, 10000);
				HttpGet request = null;
				try {
					request = new HttpGet(uri);
					HttpResponse response = client.execute(request);

					int responseCode = response
							.getStatusLine().getStatusCode();
					// Any non-200 status with a Location header restarts the fetch at the last
					// such header's value, and that call's result is returned. Without one, for
					// example a 404, the result is null.
					if (responseCode != HttpStatus.SC_OK) {
						Header[] loc = response
								.getHeaders("Location");
						if (loc != null && loc.length != 0) {
							uri = loc[loc.length - 1]
									.getValue();
							return getRemoteBitmap(uri, addToCache, error);
						}
						setError(error, ERROR_FETCHING_BITMAP);
						return null;
					}

					HttpEntity entity = response
							.getEntity();
					BufferedHttpEntity bufEntity = new BufferedHttpEntity(
							entity);

					InputStream in = null;
					if (entity != null) {
						try {
							in = bufEntity.getContent();
							Bitmap tmp = BitmapFactory.decodeStream(in);
							if (addToCache) {
								// The key is the URI finally fetched, so after a redirect the
								// image is cached under the redirect target, not the URL first
								// requested.
								put(uri, tmp);
							}

							return tmp;
						} catch (Exception e) {
							e.printStackTrace();
							setError(error, ERROR_FETCHING_BITMAP);
							Ln.e("fc_error",
									"* * * Error decoding remote bitmap: %s",
									uri);
						} finally {
							if (in != null) {
								in.close();
							}
							entity.consumeContent();
						}
					}
				} catch (Exception e) {
					Ln.e("fc_error", e,
							"Error while getting remote bitmap: %s", uri);
					setError(error, ERROR_FETCHING_BITMAP);
					// Any exception from the request marks the URI invalid, so later calls for it
					// fail fast until the set is cleared.
					_invalidUris.add(uri);
					if (request != null) {
						request.abort();
					}
				} finally {
					// Runs on every exit, including the early returns, releasing this call's
					// connections.
					client.getConnectionManager().shutdown();
				}
			}else{
				result = bitmap;
				setError(error, ERROR_NONE);
			}

			result = bitmap;
		} else {
			setError(error, ERROR_INVALID_URI);
		}

		return result;
	}

	private static void setError(Out<Integer> error, int value) {
		if (error != null) {
			error.value = value;
		}
	}

	public synchronized Bitmap put(String url, Bitmap bitmap) {
		return super.put(url, bitmap);
	}

	/**
	 * Cache keeps insertion order, so a hit is removed and put again to become the newest entry,
	 * which makes eviction least-recently-used. A soft-cache hit is not moved back into this map,
	 * and a cleared reference is dropped.
	 */
	public synchronized Bitmap get(String url) {
		Bitmap result = super.get(url);

		if (result != null) {
			remove(url);
			put(url, result);
		} else {
			SoftReference<Bitmap> bitmapRef = _softCache.get(url);

			if (bitmapRef != null) {
				result = bitmapRef.get();

				if (result == null) {
					_softCache.remove(url);
				}
			}
		}

		return result;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		if (size() > getCacheSize()) {
			_softCache.put(eldest.getKey(),
					new SoftReference<Bitmap>(eldest.getValue()));
		}
		return super.removeEldestEntry(eldest);
	}

	/**
	 * Wraps another hostname verifier; when that verifier rejects a host, the host is still
	 * accepted if the delegate matches it against a wildcard common name.
	 */
	static class MyVerifier extends AbstractVerifier {

		private final X509HostnameVerifier delegate;

		public MyVerifier(X509HostnameVerifier delegate) {
			this.delegate = delegate;
		}

		public void verify(String host, String[] cns, String[] subjectAlts)
				throws SSLException {
			try {
				this.delegate.verify(host, cns, subjectAlts);
			} catch (SSLException e) {
				boolean ok = false;

				// retry wildcard common names without their "*." prefix
				for (String cn : cns) {
					if (cn.startsWith("*.")) {
						try {
							this.delegate.verify(host, new String[] { cn
									.substring(2) }, subjectAlts);
							ok = true;
						} catch (Exception ex) {
						}
					}
				}

				// If no stripped name matched, the delegate's first exception is rethrown.
				if (!ok)
					throw e;
			}
		}
	}

}
