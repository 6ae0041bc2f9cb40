/*
 * Sends content shared into the app by another app's intent to the selected friends. The
 * constructor stores the incoming intent, and the right button dispatches on its action and MIME
 * type to a per-type handler. Text goes straight to the messaging service on a background thread.
 * Images, video, audio and vCards are first resolved to a local file path, checked to lie outside
 * the app's data directory, and then uploaded through RichMessagingManager. A ProgressListener
 * mirrors the upload in a progress dialog through the shared Handler, and finishes the weakly held
 * activity when a non-thumbnail upload ends.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsContentType;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StreamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

public class HeaderHandlerShareMedia extends HeaderHandlerNormal {
	/**
	 * The incoming share intent; when it is null, the right button only logs an error.
	 */
	private final Intent _intent;
	/**
	 * Replaced on each send by initProgressDialog; showProgressDialog and the progress callbacks
	 * read it.
	 */
	private ProgressDialog _dialog = null;
	/**
	 * Every dialog update is posted here, so it runs on the looper of the thread that built this
	 * header.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Held weakly so a pending upload does not keep a closed activity alive. It starts empty and
	 * is set in sendRichMessage just before the upload starts.
	 */
	private WeakReference<Activity> _activityRef = new WeakReference<Activity>(null);


	public HeaderHandlerShareMedia(Intent intent) {
		super(ContactsListModus.Select);
		this._intent = intent;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_send;
	}

	@Override
	public int getTitle() {
		return R.string.SelectContactFormTitle;
	}




	@Override
	synchronized public void onRightButtonClicked(ViewContacts view) {
		if(_intent == null) {
			Ln.e("fc_error", "* * * Error: HeaderHandlerShareMedia.onRightButtonClicked() - intent is null!");
			return;
		}
		try {
			_dialog = new ProgressDialog(view.getContext());
			String action = _intent.getAction();
			String type = _intent.getType();
			// Only ACTION_SEND and ACTION_SEND_MULTIPLE with a non-null type are handled. Any
			// other action or type, e.g. "application/pdf", falls through without a message.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					handleSendImage(view);
				} else if (type.startsWith("video/")) {
					handleSendVideo(view);
				} else if (type.startsWith("audio/")) {
					handleSendAudio(view);
				} else if (type.startsWith("text/")) {
					// Example: "text/x-vcard" starts with "text/" and ends with "vcard", so it
					// takes the vCard path; "text/plain" is sent as text.
					if (type.endsWith("vcard")) {
						handleSendVcard(view);
					} else {
						handleSendText(view);
					}
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					handleSendMultipleImages(view); // Handle multiple images being
													// sent
				}
			}
		} catch(Exception e) {
			// Exceptions from any handler, including FileNotFoundException when a content link
			// cannot be opened, end as a generic error toast.
			e.printStackTrace();
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
		}

	}
	
	private void handleSendVcard(ViewContacts view) throws FileNotFoundException {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendVcard()");
		if (_intent == null) {
			return;
		}
		// EXTRA_STREAM carries the link to the shared item; without it the user gets an error
		// toast.
		Uri uri = (Uri) _intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		// A file link's raw path is used without MediaExtra resolution; a content link, the form a
		// contacts app shares a card in, is copied into a file under the media path first. Either
		// still passes through the data-directory check in sendRichMessage.
		String path = uri.getPath();
		if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			// The copy gets a random name from StringExtra.getRandom128 plus the vCard extension,
			// under the File download media path.
			path = MediaExtra.getMediaPath(DownloadType.File, StringExtra.getRandom128() + "." + AwsContentType.Vcard.getExtension());
			// A failed copy clears the path, so the check below logs and stops.
			if(!StreamExtra.inputStreamToFile(view.getContext().getContentResolver().openInputStream(uri), path))
				path = null;
		}
		if(path == null) {
			Ln.e("fc_error", "* * * Error - HeaderHandlerShareMedia.handleSendVcard(): unable to resolve uri: %s", uri);
			return;
		}
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendVcard() - path: %s", path);
		sendRichMessage(view, path, AwsBucket.Vcard);		
	}

	private void handleSendText(ViewContacts view) {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendText()");
		if (_intent == null) {
			return;
		}
		// Plain text comes from EXTRA_TEXT, not from a stream; null or empty text gives an error
		// toast.
		final String text = _intent.getStringExtra(Intent.EXTRA_TEXT);
		if (StringExtra.isNullOrEmpty(text)) {
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		// With no friend selected, nothing is sent and the screen stays open.
		final String[] selected = getSelected();
		if(selected == null || selected.length == 0) {
			return;
		}
		// sendMessages runs on a new thread so the click returns at once. The activity finishes
		// without waiting, and the toast only says sending has started.
		new Thread() {
			@Override
			public void run() {
				FriendCallerServiceMediator.instance().sendMessages(selected, text, true);
			}
		}.start();
		Toast.makeText(view.getContext(), R.string.message_sending_messages, Toast.LENGTH_SHORT).show();
		((Activity)view.getContext()).finish();
	}
	
	
	private void handleSendImage(ViewContacts view) throws FileNotFoundException {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendImage()");
		if (_intent == null) {
			return;
		}
		Uri imageUri = (Uri) _intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri == null) {
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		// MediaExtra resolves the link to a local file path; a null or empty result is stopped in
		// sendRichMessage.
		String path = MediaExtra.getLocalImagePath(view.getContext(), imageUri);
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.imageUri() - path: %s", path);
		sendRichMessage(view, path, AwsBucket.Image);
		
	}
	
	private void handleSendVideo(ViewContacts view) throws FileNotFoundException {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendVideo()");
		if (_intent == null) {
			return;
		}
		Uri uri = (Uri) _intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		// Same resolution step for video; the path is checked in sendRichMessage.
		String path = MediaExtra.getLocalVideoPath(view.getContext(), uri);
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendVideo() - path: %s", path);
		sendRichMessage(view, path, AwsBucket.Video);
		
	}
	
	private void handleSendAudio(ViewContacts view) throws FileNotFoundException {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendAydio()");
		if (_intent == null) {
			return;
		}
		Uri uri = (Uri) _intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		String path = MediaExtra.getLocalImagePath(view.getContext(), uri);
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendAydio() - path: %s", path);
		sendRichMessage(view, path, AwsBucket.Audio);
		
	}
	
	private void sendRichMessage(final ViewContacts view, final String path, AwsBucket bucket) {
		// No predefined key is used for shared media.
		sendRichMessage(view, path, bucket, null);
	}

	private void sendRichMessage(final ViewContacts view, final String path, AwsBucket bucket, String predfinedKey) {
		if (StringExtra.isNullOrEmpty(path)) {
			Ln.e("fc_error", "* * * Error: HeaderHandlerShareMedia.imageUri() - path is null!");
			return;
		}
		// A path that canonicalises into the app's data directory is refused. Example: with
		// dataDir /data/data/x, "/data/data/x/../x/f" resolves inside and is rejected.
		// "/data/data/xy/f" passes, because the prefix check appends the separator.
		if (isInAppDataDir(view.getContext(), path)) {
			Ln.e("fc_error", "* * * Error: HeaderHandlerShareMedia.sendRichMessage() - path not shareable: %s", path);
			Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
			return;
		}
		final String[] selected = getSelected();
		// Nothing selected means no dialog and no upload.
		if (selected == null || selected.length == 0)
			return;

		// The view's context must be an Activity; it is remembered so the listener can close it
		// when the upload finishes.
		_activityRef = new WeakReference<Activity>((Activity) view.getContext());
		
		initProgressDialog(view);
		// showProgressDialog posts, so the dialog appears on the handler's looper after this
		// method returns.
		showProgressDialog(true);
		
		// Status and progress for this upload arrive through a new ProgressListener, which drives
		// the dialog.
		RichMessagingManager
				.instance()
				.sendRichMessage(selected, path, bucket, predfinedKey, null, new ProgressListener());

	}
	
	
	private static boolean isInAppDataDir(Context context, String path) {
		try {
			// Both sides are canonicalised so ".." segments and symbolic links cannot hide a path
			// inside the data directory.
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the file is treated as inside the data directory
			// and refused.
			return true;
		}
	}
	
	private String[] getSelected() {
		final Set<String> selection = SelectionManager.instance().getSelection("friends");
		// Returns null rather than an empty array when nothing is selected; callers check both.
		return selection != null && !selection.isEmpty() ? selection.toArray(new String[selection.size()]) : null;
	}
	
	
	private void initProgressDialog(final ViewContacts view) {
		_dialog = new ProgressDialog(view.getContext());

		// Horizontal style shows setProgress values as a bar against ProgressDialog's default
		// maximum of 100.
		_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_dialog.setTitle(R.string.dialog_title_upload_media);
		_dialog.setMessage(view.getContext().getString(R.string.MainProgressDialogMessage));
	}

	private void handleSendMultipleImages(ViewContacts view) {
		Ln.d("fc_tmp", "HeaderHandlerShareMedia.handleSendMultipleImages()");

	}
	
	private void showProgressDialog(final boolean show) {
		// Posted so it can be called from callback threads. Each show resets progress to 0, so a
		// repeated Started restarts the bar.
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(show) {
					_dialog.setProgress(0);
					_dialog.show();
				} else {
					_dialog.cancel();
				}
			}
		});
	}
	
	
	/**
	 * Non-static so it can reach the enclosing header's _dialog, _handler and _activityRef. Each
	 * status is posted to the handler before it is acted on.
	 */
	private class ProgressListener implements DownloadManager.IDownloadListener {

		@Override
		public void onDownloadStatus(String key, String url, final DownloadManager.State status, final DownloadType downloadType, Object... args) {
			Ln.d("fc_tmp", "ProgressListener.onDownloadStatus() - %s / %s / %s", key, url, status);
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					switch(status) {
						case Started:
							// showProgressDialog posts again, so the show runs one handler turn
							// later.
							showProgressDialog(true);
							break;
						case Finished:
							// thumbnail uploads don't end the share
							if(downloadType != DownloadType.Thumb) {
								// A finished non-thumbnail upload hides the dialog and, if the
								// activity is still reachable, finishes it.
								showProgressDialog(false);
								Activity activity = _activityRef.get();
								if(activity != null) {
									activity.finish();
								}
							}
							break;
						case Error: 
							// The application context is used because this callback holds no view.
							Toast.makeText(FriendCallerApp.getAppContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
							// On error the dialog closes but the activity stays open.
							showProgressDialog(false);
							break;
						default:
							break;
					}
				}

			});
			
			
		}

		@Override
		public void onDownloadProgress(String key, final int progress, DownloadType downloadType) {
			Ln.d("fc_tmp", "ProgressListener.onDownloadProgress() - %s / %d", key, progress);
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Progress values go straight to the dialog's bar on the handler's looper.
					_dialog.setProgress(progress);
				}
			});
			
		}
		
	}

}
