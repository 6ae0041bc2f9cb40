/*
 * Keeps downloaded bitmaps in a two-level cache keyed by URL and fetches missing ones over HTTP. A
 * strongly held cache of up to 40 entries, built on the Cache base, overrides removeEldestEntry so
 * that entries pushed out are kept in a 20-entry cache of soft references, which get() also
 * consults. Asynchronous requests go into a bounded queue drained by one dispatcher thread, which
 * hands each to a five-thread pool; each task downloads through getRemoteBitmap, caches a success
 * and passes its listener to CallbackThread. URLs whose fetch throws are remembered and refused
 * afterward.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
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

public class BitmapCache extends Cache<String, Bitmap> {
	
	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_URI = -1;
	public static final int ERROR_FETCHING_BITMAP = -2;

	private static final int __hardCacheSize = 40;
	private static final int __softCacheSize = 20;
	private static ExecutorService __getRemoteImageThreadPool = Executors.newFixedThreadPool(5);
	
	/**
	 * The only instance; the constructor is private, so every caller shares this cache, queue and
	 * dispatcher.
	 */
	private static BitmapCache __instance = new BitmapCache(__hardCacheSize);
	
	private static SoftBitmapCache _softCache = new SoftBitmapCache(__softCacheSize);

	public static BitmapCache instance() {

		return __instance;
	}

	/**
	 * A pooled download task for one URL; after running it holds the bitmap and error code for the
	 * listener to read.
	 */
	public class GetRemoteBitmapThread extends CallbackThread {

		private Bitmap _result;
		private int _error = ERROR_NONE;
		private final String _url;

		public GetRemoteBitmapThread(final String url, IThreadFinishedListener callback) {
			super(callback);
			_url = url;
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

		@Override
		protected void internalRun() {
			if (_url != null) {
				// Lowest priority keeps background downloads from competing with other threads of
				// the process.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				// Starts at ERROR_NONE because getRemoteBitmap leaves the code untouched on some
				// failures, e.g. a 200 response with no entity, so a null bitmap may come with
				// ERROR_NONE.
				Out<Integer> error = new Out<Integer>(ERROR_NONE);
				_result = BitmapCache.this.getRemoteBitmap(_url, error);
				_error = error.value;
				if (_result != null) {
					// Only successes are cached, under the requested URL even when the bitmap came
					// from a redirect target.
					BitmapCache.this.put(_url, _result);
				}
			}

		}

	}

	/**
	 * Pairs a URL with its listener while it waits in the queue.
	 */
	private class RemoteImageRequest {
		public String url;
		public IThreadFinishedListener callback;

		public RemoteImageRequest(String url, IThreadFinishedListener callback) {
			this.url = url;
			this.callback = callback;
		}
	}

	/**
	 * Moves queued requests onto the pool and exits after three idle seconds, so no thread lingers
	 * when nothing is requested.
	 */
	private class WorkingThread extends Thread{

		@Override
		public void run(){

			try {
				while(true) {
					RemoteImageRequest req = _requestQueue.poll(3, TimeUnit.SECONDS);
					if(req == null) {
						// The emptiness check and clearing _workingThread share the lock that
						// getRemoteBitmap holds while adding, so a request added at that moment is
						// either seen here or makes getRemoteBitmap start a new dispatcher.
						synchronized(BitmapCache.this) {
							if(_requestQueue.isEmpty()) {
								_workingThread = null;
								break;
							}
						}
						// A request arrived after the poll timed out, so the dispatcher keeps
						// serving.
						continue;
					}
					__getRemoteImageThreadPool.execute(new GetRemoteBitmapThread(
							req.url, 
							req.callback));
				}
			}
			catch(Exception ex){}
		}
	}
	
	/**
	 * Null or dead when no dispatcher runs; read and replaced only under the instance lock.
	 */
	private WorkingThread _workingThread;
	private final int _requestQueueLength = 200;
	/**
	 * Holds at most 200 requests; an add beyond that throws, which getRemoteBitmap catches.
	 */
	private final ArrayBlockingQueue<RemoteImageRequest> _requestQueue = new ArrayBlockingQueue<RemoteImageRequest>(_requestQueueLength);
	/**
	 * URLs whose fetch threw; getRemoteBitmap refuses them without a network call until removed
	 * through getInvalidUris.
	 */
	private final Set<String>_invalidUris = Collections.synchronizedSet(new HashSet<String>());

	private BitmapCache(int size){
		super(size);		
	}
	
	
	/**
	 * @return the invalidUris
	 */
	public Set<String> getInvalidUris() {
		// Returns the set itself, so changes by callers affect later lookups.
		return _invalidUris;
	}

	/**
	 * Starts a different thread to fetch remote image
	 * 
	 * @param url
	 * @param callback
	 */
	public void getRemoteBitmap(final String url, IThreadFinishedListener callback) {
		try {
			RemoteImageRequest req = new RemoteImageRequest(url, callback);
			// drop the oldest request when the queue is nearly full
			if(_requestQueue.size() >= (_requestQueueLength -1) && !_requestQueue.isEmpty()){
				// take removes the head, which is the oldest request; freeing a slot at 199 or
				// more keeps the add below usually within capacity, though the check runs outside
				// the lock.
				_requestQueue.take();
			}
			synchronized(this) {
				_requestQueue.add(req);
				
				// Starts a dispatcher when none exists or the last one has exited after idling.
				if(_workingThread == null || !_workingThread.isAlive()){
					_workingThread = new WorkingThread();
					_workingThread.setName("RemoteImage Worker");
					_workingThread.start();
				}
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * try to get remote bitmap from cache
	 * 
	 * @param url
	 *            requested image url
	 */
	public Bitmap getCachedRemoteBitmap(String url) {
		// Checks the strong cache, then the soft cache, without any network access.
		return get(url);
	}

	/**
	 * try to get remote bitmap
	 * 
	 * @param url
	 *            requested image url
	 * @param error
	 *            0 = no error, -1 = invalid url, -2 = error fetching bitmap
	 */
	public Bitmap getRemoteBitmap(String url, Out<Integer> error) {
		Bitmap result = null;

		// Null, empty or previously failed URLs yield null with ERROR_INVALID_URI.
		if (StringExtra.isNullOrEmpty(url)
				|| _invalidUris.contains(url)) {
			setError(error, ERROR_INVALID_URI);
			return null;
		} else {
			Bitmap cachedBitmap = getCachedRemoteBitmap(url);
			if (cachedBitmap != null) {
				setError(error, ERROR_NONE);
				return cachedBitmap;
			} else {

				// A new client per call; the finally block shuts its connection manager down on
				// every path.
				DefaultHttpClient client = WebExtra.getClient(10000, 10000);
				HttpGet request = null;
				try {
					request = new HttpGet(url);
					HttpResponse response = client.execute(request);
					// Any non-200 status with a Location header is followed by recursing on the
					// last such header, returning the target's bitmap and error code; without the
					// header the fetch fails.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Header[] headers = response.getHeaders("Location");
						if(headers != null && headers.length != 0){
							String newUrl = headers[headers.length - 1].getValue();
							result = getRemoteBitmap(newUrl, error);
						}
						else {
							setError(error, ERROR_FETCHING_BITMAP);
							return null;
						}
					} else {
						final HttpEntity entity = response.getEntity();
						// Buffering reads the whole body into memory, so decoding does not read
						// from the live connection.
						final HttpEntity bufEntity = new BufferedHttpEntity(entity);
						if (entity != null) {
							InputStream instream = null;
							try {
								instream = bufEntity.getContent();
								// decodeStream returns null for undecodable data without throwing;
								// null is then returned with the error code left unchanged.
								result = BitmapFactory.decodeStream(instream);
							} 
							catch (Exception e) {
								e.printStackTrace();			
								setError(error, ERROR_FETCHING_BITMAP);
								Ln.e("fc_error", "* * * Error decoding remote bitmap: %s", url);
							} 
							finally {
								if (instream != null) {
									instream.close();
								}
								// Consuming the original entity releases the connection's content
								// before the client is shut down.
								entity.consumeContent();
							}

						}
					}
				} 
				catch (Exception e) { 
					// Any exception here, unlike a bad status or undecodable data, also adds the
					// URL to the refused set.
					Ln.e("fc_error", e, "Error while getting remote bitmap: %s", url);
					setError(error, ERROR_FETCHING_BITMAP);
					_invalidUris.add(url);
					if (request != null) {
						request.abort();
					}
					result = null;
				} 
				finally {
					client.getConnectionManager().shutdown();
				}

			} 
		} 
		return result;
	}
	
	private static void setError(Out<Integer> out, int error){
		if(out != null)
			out.value = error;
	}

	@Override
	public synchronized Bitmap put(String key, Bitmap value) {
		return super.put(key, value);
	}

	/**
	 * A strong hit is removed and re-put so it becomes the newest entry and is evicted last. A
	 * miss falls back to the soft cache, dropping a reference whose bitmap has been collected;
	 * soft hits are not moved back into the strong cache.
	 */
	public synchronized Bitmap get(String key) {
		Bitmap bitmap = super.get(key);
		if (bitmap != null) {
			remove(key);
			put(key, bitmap);
		} else {
			SoftReference<Bitmap> reference = _softCache
					.get(key);
			if (reference != null) {
				bitmap = reference.get();
				if (bitmap == null)
					_softCache.remove(key);
			}
		}
		return bitmap;
	}

	@Override
	protected boolean removeEldestEntry(
			Map.Entry<String, Bitmap> eldest) {
		// Once the strong cache exceeds its size, e.g. on the 41st put, the eldest bitmap is kept
		// through a SoftReference so the garbage collector decides when it is freed.
		if (size() > getCacheSize()) {
			_softCache.put(eldest.getKey(),
					new SoftReference<Bitmap>(eldest.getValue()));
		}
		return super.removeEldestEntry(eldest);
	}

	/**
	 * Hostname verifier that defers to the delegate and, on failure, retries each wildcard common
	 * name with its "*." prefix stripped, e.g. "*.a.b" is tried as "a.b"; it passes if any retry
	 * succeeds.
	 */
	class MyVerifier extends AbstractVerifier {
		private final X509HostnameVerifier delegate;

		public MyVerifier(X509HostnameVerifier delegate) {
			this.delegate = delegate;
		}

		@Override
		public void verify(String host, String[] cns, String[] subjectAlts)
				throws SSLException {
			try {
				delegate.verify(host, cns, subjectAlts);
			} catch (SSLException sse) {
				boolean verified = false;
				for (String cn : cns) {
					if (cn.startsWith("*.")) {
						try {
							delegate.verify(host,
									new String[] { cn.substring(2) },
									subjectAlts);
							verified = true;
						} catch (Exception ignored) {
						}
					}
				}
				if (!verified) {
					// Rethrows the delegate's original failure when no retry passed.
					throw sse;
				}
			}
		}
	}

}
