/*
 * Uploads one local file to an S3 bucket on whatever thread runs it, and reports the outcome as
 * download-status events. run() builds the put request and derives the media type from the
 * resulting key. For image, user-image and video types it creates and uploads a thumbnail first,
 * then uploads the original with percentage progress. Each status and progress event goes to the
 * optional direct listener first and then to the manager's download listener. Empty protected
 * hooks fire between stages so a subclass can act on each request and key.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.app.android.friendcaller.backward.media.__ThumbnailUtils;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager.State;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.lib.android.friendcaller.util.extra.BitmapExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AwsUploadWorker implements Runnable {
	
	/**
	 * Codes passed to onError(int) before any key exists; they travel as the argument of a
	 * State.Error event whose key, path and type are null.
	 */
	public static final int ERROR_CREATING_AWS_REQUEST_FAILED = -1;
	public static final int ERROR_FILE_NOT_FOUND = -2;
	
	private final RichMessagingManager _manager;
	private final String _path;
	private final AwsBucket _bucket;
	private final String[] _userid;
	/**
	 * Null unless setPredefinedKey is called before run(). It is handed to createPutRequest for
	 * the original file only; the thumbnail request gets the original request's key instead.
	 */
	private String _predefinedKey = null;
	
	/**
	 * Optional and replaceable after construction; when null, events go only to the manager's
	 * listener.
	 */
	private DownloadManager.IDownloadListener _directDownloadListener;
	
	public AwsUploadWorker(RichMessagingManager manager, String[] userid, String path, AwsBucket bucket, DownloadManager.IDownloadListener downloadListener) {
		_manager = manager;
		_path = path;
		_bucket = bucket;
		_userid = userid;
		_directDownloadListener = downloadListener;
	}
	
	void setDirectDownloadListener(DownloadManager.IDownloadListener value) {
		_directDownloadListener = value;
	}
		
	public RichMessagingManager getManager() {
		return _manager;
	}

	public String getPath() {
		return _path;
	}

	public AwsBucket getBucket() {
		return _bucket;
	}	
	
	public String[] getUserids() {
		return _userid;
	}
	
	public void setPredefinedKey(String value) {
		_predefinedKey = value;
	}
	
	
	@Override
	public void run() {
		// Declared outside the try so the catch blocks can report whatever key and type were
		// reached; a failure before the request exists reports a null key.
		String key = null;
		RichMessageType mediaType = null;
		try {		
			final File file = new File(_path);
			// Directories and missing paths both end in ERROR_FILE_NOT_FOUND; the size read here
			// drives the original upload's progress percentage.
			if(file.exists() && file.isFile()) {																	
				long filesize = file.length();
				
				final Out<String> out = new Out<String>();
				final Out<String> outThumb = new Out<String>();
				// The false flag marks the original, while the thumbnail request below passes
				// true. The key comes back through out rather than the return value, and a null
				// request aborts the upload.
				PutObjectRequest request = AwsHandler.instance().createPutRequest(_path, _bucket, false, _predefinedKey, out);					
				if(request != null) {
					onPostCreateOrigReguest(request, out.value);
					Ln.d("fc_tmp", "AwsUploadWorker.run() - request created  %s // %s", _path, out.value);
					key = out.value;
					// The type comes from the key, not the local path, and decides both thumbnail
					// creation and the download type of every later event.
					mediaType = RichMessageType.create(key);
					
					// The thumbnail file name prefixes the request key, so key abc.jpg gives
					// thumb-abc.jpg. A null result means no thumbnail, and the original uploads
					// alone.
					String thumbPath = createThumb(_path, "thumb-" + request.getKey(), mediaType);
					onPostCreateThumb(key, thumbPath);
					if(thumbPath != null) {
						PutObjectRequest requestThumb = AwsHandler.instance().createPutRequest(thumbPath, _bucket, true, request.getKey(), outThumb);
						String thumbKey = outThumb.value;
						onPostCreateThumbRequst(requestThumb, thumbKey);
						// The thumbnail is announced as Finished before it is uploaded, and size
						// -1 suppresses its progress events. If the thumbnail upload throws, the
						// original is skipped.
						notifyDownloadStatus(thumbKey, thumbPath, State.Finished, DownloadType.Thumb, null, false);
						submitFile(requestThumb, thumbKey,-1, mediaType);						
						onPostSubmitThumb(requestThumb, thumbKey);
					}					
					// putObject blocks until done, so Finished below is sent only after the
					// original is stored; an exception here goes to the catch blocks.
					submitFile(request, key, filesize, mediaType);
					onPostSubmitFile(request, key);
					
					notifyDownloadStatus(key, _path, State.Finished, mediaType.getDownloadType(), null, false);
					onFinishedUpload(request, key);
				}
				else {
					Ln.e("fc_error"
						, "* * * Error: AwsUploadWorker.run() - creation of request failed: %s / %s"
						, _path
						, _bucket);
					onError(ERROR_CREATING_AWS_REQUEST_FAILED);
				}
			}
			else {
				Ln.d("fc_error", "* * * Error: AwsUploadWorker.run() - error reading file: %s", _path); 
				onError(ERROR_FILE_NOT_FOUND);
			}
		}
		catch(AmazonS3Exception ex) {
			ex.printStackTrace();
			int errorCode = CommunicationError.General;
			// A 403 with RequestTimeTooSkewed becomes AwsTimeTooSkewed; every other S3 error
			// becomes General.
			if(ex.getStatusCode() == 403 && ex.getErrorCode().equals("RequestTimeTooSkewed"))
				errorCode = CommunicationError.AwsTimeTooSkewed;
			
			onError(errorCode, key, _path, mediaType.getDownloadType());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			DownloadType downloadType = mediaType != null ? mediaType.getDownloadType() : null;
			onError(CommunicationError.General, key, _path, downloadType);
		}

	}
		
	/**
	 * The direct listener is optional, but the manager's listener is always called, so the manager
	 * must supply one. Listeners receive arg and notifyChats as the varargs array.
	 */
	private void notifyDownloadStatus(String key, String path, State status, DownloadType type, Object arg, boolean notifyChats) {
		if(_directDownloadListener != null)
			_directDownloadListener.onDownloadStatus(key, path, status, type, arg, notifyChats);
		_manager.getDownloadListener().onDownloadStatus(key, path, status, type, arg, notifyChats);
	}
	
	protected void notifyDownloadProgress(String key, int progressInPercent, DownloadType downloadType) {
		if(_directDownloadListener != null)
			_directDownloadListener.onDownloadProgress(key, progressInPercent, downloadType);
		_manager.getDownloadListener().onDownloadProgress(key, progressInPercent, downloadType);
	}

	protected void onError(int errorCode) {
		Ln.e("fc_error",  "* * * Error: AwsUploadWorker.onError(): %d", errorCode);
		onError(errorCode, null, null, null);
	}
	
	protected void onError(int errorCode, String key, String path, DownloadType downloadType) {
		Ln.e("fc_error",  "* * * Error: AwsUploadWorker.onError(): %d", errorCode);
		notifyDownloadStatus(key, path, State.Error, downloadType, errorCode, false);
	}
	
	
	/**
	 * Uploads synchronously on the calling thread. The listener adds up bytes across events: for a
	 * 2000-byte file with 500 bytes sent, progress is round(500 / 2000 * 100) = 25 percent.
	 */
	private void submitFile(PutObjectRequest request, final String key, final long filesize, final RichMessageType mediaType) {
		Ln.d("fc_tmp", "AwsHandler.subimtFile() - %s / %s", request.getKey(), key);
		ProgressListener listener = new ProgressListener() {
			private long _transferred = 0;
			@Override
			public void progressChanged(ProgressEvent evt) {
				_transferred += evt.getBytesTransfered();
				long progress = Math.round((double) _transferred / filesize * 100.0);
				Ln.d("fc_tmp", "AwsHandler.subimtFile() - Progress: %d / %d", _transferred, progress);
				notifyDownloadProgress(key, (int)progress, mediaType.getDownloadType());				
			}			
		};
		// progress is only reported when the size is known
		if(filesize > 0)
			request.setProgressListener(listener);
		AwsHandler.instance().getS3client().putObject(request);
	}


	/**
	 * Returns the saved thumbnail path or null. Only types whose isThumbAvailable is true are
	 * tried, and among those only Image, UserImage and Video produce a file.
	 */
	private String createThumb(String orgiFilePath, String rawFilename, RichMessageType type) {
		String result = null;
		if(type.isThumbAvailable()) {
			switch(type) {
				case Image:
				case UserImage:
					result = createImageThumb(orgiFilePath, rawFilename, type);
					break;
				
				case Video:
					result = createVideoThumb(orgiFilePath, rawFilename);
					break;
				
				default:
					Ln.e("fc_tmp" ,"AwsHandler.createImageThumb() - thumb not handled for file: %s / %s", orgiFilePath, type);
			}
		}
		return result;
	}
	
	/**
	 * Scales the image to the type's thumbnail width and height; any exception is swallowed and
	 * yields null, so the original still uploads.
	 */
	private String createImageThumb(String path, String filename, RichMessageType type) {
		String thumbPath = null;
		if(!StringExtra.isNullOrEmpty(path)) {
			try {
				Bitmap thumb = BitmapExtra.createScaledBitmap(path, type.getThumbWidth(), type.getThumbHeight());
				thumbPath = saveThumb(filename, thumb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return thumbPath;
	}
	
	private String createVideoThumb(String path, String filename) {
		String thumbPath = null;
		
		// Video frames are extracted only on API level FROYO or later; below that the result is
		// null.
		if(!StringExtra.isNullOrEmpty(path) && DeviceExtra.getApiLevel() >= Build.VERSION_CODES.FROYO) {
			try {
				Ln.d("fc_error", "* * * Error: AwsUploadWorker.createVideoThumb() - %s / %s", path, filename);
				Bitmap thumb = __ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				Ln.d("fc_error", "* * * Error: AwsUploadWorker.createVideoThumb() - %s", thumb);
				thumbPath = saveThumb(filename, thumb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return thumbPath;
	}
	
	/**
	 * Writes the bitmap as PNG to the thumb media path, then recycles it, so callers must not use
	 * the bitmap afterwards; a null bitmap gives null.
	 */
	private String saveThumb(String filename, Bitmap thumb) throws FileNotFoundException, IOException {
		if(thumb == null) {
			Ln.d("fc_error", "* * * Error: AwsUploadWorker.saveThumb() - error creating thumbnail!");
			return null;
		}
		
		String thumbPath = MediaExtra.getMediaPath(DownloadType.Thumb, filename, true);
		
		OutputStream os = new BufferedOutputStream(new FileOutputStream(thumbPath));
		thumb.compress(Bitmap.CompressFormat.PNG, 90, os);
		
		os.close();
		thumb.recycle();
		return thumbPath;
	}

	
	/**
	 * Hooks run in this order: onPostCreateOrigReguest, onPostCreateThumb (its path may be null),
	 * onPostCreateThumbRequst and onPostSubmitThumb when a thumbnail exists, then onPostSubmitFile
	 * and onFinishedUpload.
	 */
	protected void onPostCreateThumb(String origKey, String thumbPath) {
		
	}
	
	protected void onPostCreateOrigReguest(PutObjectRequest origRequest, String origKey) {
		
	}

	protected void onPostCreateThumbRequst(PutObjectRequest thumbRequest, String thumbKey) {
		
	}
	
	protected void onPostSubmitThumb(PutObjectRequest thumbRequest, String thumbKey) {
		
	}
	
	protected void onPostSubmitFile(PutObjectRequest origRequest, String origKey) {
		
	}
	
	protected void onFinishedUpload(PutObjectRequest origRequest, String origKey) {
		
	}


}
