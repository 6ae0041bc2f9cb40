/*
 * Shows one rich-media entry in the message history list (image, video, audio, location, vCard or
 * friend) and drives its download, resend and open actions. The item registers itself with the
 * RichMessagingManager singleton as a listener for a media key, starts loads or resends from the
 * action button, and then receives progress, status, thumbnail, text and friend callbacks. Those
 * callbacks update the thumbnail, overlay, progress bars and button. The type set by
 * setRichMessageType decides which clicks and shares do anything, and _richMessagePath caches the
 * resolved local file. Most view changes made from callbacks are queued through _handler or
 * View.post; clearRichContent resets the views and unregisters the listener.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MediaCacheContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.CommunicationError;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.FriendStruct;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.IRichMessagingListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.common.ILocalMedia;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.StringLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.TimeExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.android.friendcaller.util.extra.VCardExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Acts both as a list row view and as the listener that RichMessagingManager calls back for this
 * row's media key.
 */
public class MessagesHistoryListItemRich extends MessagesHistoryListItemBase implements IRichMessagingListener {
    private ImageView _imageRichThumb;
    private TextView _labelRichText;
    private Button _buttonRichMessageAction;
    private ProgressBar _progressbar;
    private ProgressBar _progressRichContentIdle;
    private ImageView _imageOverlay;
    /**
     * Null means the row holds a plain message; onMessageClicked and
     * onButtonRichMessageActionClicked then do nothing for it.
     */
    private RichMessageType _richMessageType = null;
    /**
     * Local file path of the media once known, filled lazily by updateRichMessagePath or by a
     * Finished status; null until resolved and reset to null on errors or other states.
     */
    private String _richMessagePath = null;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * view, so runnables posted to it run on that thread.
     */
    private final Handler _handler = new Handler();

    public MessagesHistoryListItemRich(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button getActionButton() {return _buttonRichMessageAction; }
    public ImageView getImageOverlay() { return _imageOverlay; }
    public TextView getLabelRichText() {return _labelRichText;}

    @Override
    protected void onInitChildren() {
        super.onInitChildren();

        _imageRichThumb = (ImageView) this.findViewById(R.id.view_content_messages_history_list_item_rich_image);
        _imageOverlay = (ImageView) this.findViewById(R.id.view_content_messages_history_list_item_rich_overlay);
        _labelRichText = (TextView) this.findViewById(R.id.view_content_messages_history_list_item_rich_text);
        _progressbar = (ProgressBar) this.findViewById(R.id.view_content_messages_history_list_item_rich_progress);
        _progressRichContentIdle = (ProgressBar) this.findViewById(R.id.view_content_messages_history_list_item_rich_idle);
        _buttonRichMessageAction = (Button) this.findViewById(R.id.view_content_messages_history_list_item_rich_btn_download);

        getContext().getResources().getDrawable(R.drawable.std_progress_indicator);
    }

    @Override
    protected void onInitActionListeners() {
        super.onInitActionListeners();
        _buttonRichMessageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRichMessageActionClicked();
            }
        });
    }

    /**
     * Takes one of three paths. A failed outgoing message is resent. A failed incoming message has
     * its status reset and is fetched again. Any other status starts a plain download.
     */
    private void onButtonRichMessageActionClicked() {
        if (getData() != null && getData().event != null && _richMessageType != null) {
            final Message msg = getData().event;
            // For outgoing messages, the first element of the media type/key pair selects the
            // AwsBucket. The listener is registered for the media URI before sendRichMessage, so
            // progress for that path reaches this row.
            if (getMessageStatus() == Message.STATUS_ERROR) {
                if ((msg).getEventType() == MessageEventType.MessageOut) {
                    StringPair keyPair = getData().event.getMediaTypeAndKey();
                    if (keyPair != null) {
                        AwsBucket bucket = AwsBucket.create(keyPair.first());
                        String path = msg.getMediaUri();

                        RichMessagingManager.instance().addListener(this, path);

                        final String userid = msg.getUserid();
                        RichMessagingManager.instance().sendRichMessage(userid, path, bucket, msg);
                    }
                } else {
                    // Hides the retry button and stores the message with STATUS_NONE before
                    // refetching, so the status icon no longer shows the error while the load
                    // runs.
                    _buttonRichMessageAction.setVisibility(View.GONE);
                    msg.setStatus(Message.STATUS_NONE);
                    EventContentProvider.insertMessage(getContext(), msg, false);
                    updateStatusIcon();

                    final RichMessageType richMessageType = RichMessageType.create(msg.getRichMediaKey());
                    // Types flagged for automatic download go through loadRichMessage with this
                    // row as callback; the rest take the same manual path as a normal download.
                    if (richMessageType.isAutomaticDownload()) {
                        RichMessagingManager.instance().loadRichMessage(msg.getRichMediaKey(), msg, this);
                    } else {
                        downloadRichMediaContent();
                    }
                }
            } else {
                downloadRichMediaContent();
            }
        }
    }

    /**
     * Registers this row under the rich media key before asking the manager to act on it, then
     * swaps the action button for the progress bar; progress and status callbacks later update or
     * hide that bar.
     */
    private void downloadRichMediaContent() {
        final String path = getData().event.getRichMediaKey();
        final RichMessageType richMessageType = RichMessageType.create(path);

        RichMessagingManager.instance().addListener(this, path);
        RichMessagingManager.instance().onRichMessageAction(path, richMessageType, getData().event);
        _buttonRichMessageAction.setVisibility(View.GONE);
        _progressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns every rich view to its empty default and restores the button label to "download".
     * Removing the listener stops later download callbacks from changing this row.
     */
    public void clearRichContent() {
        _richMessageType = null;
        _richMessagePath = null;
        _labelRichText.setVisibility(View.GONE);
        _progressbar.setProgress(0);
        _progressbar.setVisibility(View.GONE);
        _progressRichContentIdle.setVisibility(View.GONE);
        _buttonRichMessageAction.setVisibility(View.GONE);
        _imageRichThumb.setImageDrawable(null);
        _imageOverlay.setVisibility(View.GONE);
        _buttonRichMessageAction.setText(R.string.rich_message_btn_download);

        RichMessagingManager.instance().removeListener(this);
    }

    /**
     * A null type clears the row; any other type is stored and gets a placeholder thumbnail. Enum
     * values not listed below are still stored but only logged, leaving the previous image in
     * place.
     */
    public void setRichMessageType(final RichMessageType type) {
        if(type == null) {
            clearRichContent();
        } else {
            _richMessageType = type;

            switch(type) {
                case Image:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_image_src);
                    break;
                case Video:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_video_src);
                    break;
                case Audio:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_audio_src);
                    break;
                case Location:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_location_src);
                    break;
                case VCard:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_vcard_src);
                    break;
                case Friend:
                    _imageRichThumb.setImageResource(R.drawable.std_picture_user_src);
                    break;
                default:
                    Ln.w("fc_error", "* * * Warning: MessageHistroyListItem.setRichMessageType() - unsupported type: %s", type);
                    break;
            }

        }
    }
    /**
     * Updates progress bar and idle progressbar visibility.
     */
    private void updateRichProgressVisibility() {
        // The determinate bar is shown only for downloadable types; the idle indicator is always
        // shown and the overlay hidden. The three changes go through two queues: _handler and
        // View.post.
        if (getData() != null && getData().event != null && _richMessageType != null) {

            int visibility = _richMessageType.isDownloadable()
                    ? View.VISIBLE : View.GONE;
            _handler.post(new SetVisibilityRunnable(_progressbar, visibility));

            post(new SetVisibilityRunnable(_progressRichContentIdle, View.VISIBLE));
            post(new SetVisibilityRunnable(_imageOverlay, View.GONE));
        }
    }

    @Override
    protected void onMessageClicked() {
        Ln.d("fc_tmp", "MesagesHistoryListView.onRichMessageClicked: %s / %s - %s", _richMessageType, _richMessagePath, getData().event.getEventId());
        if(_richMessageType == null) {
            // standard message --> do nothing at the moment ...
            return;
        }
        if(getMessageStatus() == Message.STATUS_ERROR) {
            handleErrorMessageClicked();
            return;
        }

        updateRichMessagePath();

        // Only downloadable types require a local file; a click on one whose path is still unknown
        // is logged and ignored.
        if(_richMessagePath == null && _richMessageType.isDownloadable()) {
            Ln.d("fc_error", "* * * Error: MesagesHistoryListView.onRichMessageClicked() - richMessagePath could not be resovled!");
            return;
        }

        String mime = "";
        switch(_richMessageType) {
            case Image:
                mime = "image/*";
                break;
            case Video:
                mime = "video/*";
                break;
            case Audio:
                mime = "audio/*";
                break;
            case Location:
                onRichMessageLocationClicked();
                return;
            case VCard:
                onRichMessageVCardClicked();
                return;
            case Friend:
                onRichMessageFriendClicked();
                return;
            default:
                Ln.e("fc_error", "* * * Error: MessageHistoryListItem.onRichMessageClicked() - MessageType not implemented yet: %s", _richMessageType);
                return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(_richMessagePath)), mime);
        getContext().startActivity(intent);
    }

    /**
     * Fetches the server time on a background thread behind a progress dialog and then decides
     * between the clock-skew dialog and a generic error toast.
     */
    private void handleErrorMessageClicked() {
        try {
            final ProgressDialog dlg = new ProgressDialog(getContext());
            dlg.setMessage(getContext().getString(R.string.ProgressDefaultMessage));
            new AsyncTask<Void, Void, Long>() {
                @Override
                protected void onPreExecute() {
                    dlg.show();
                }

                @Override
                protected Long doInBackground(Void... params) {
                    return FriendCallerServiceMediator.instance().getServerTime();
                }

                @Override
                protected void onPostExecute(Long result) {
                    final long myTime = System.currentTimeMillis();
                    // The difference is in milliseconds, so the limit is 890 seconds. Example:
                    // local time 1,000,000 and server time 100,000 differ by 900,000, which is
                    // more than 890,000, so the skew dialog opens; a difference of 500,000 shows
                    // the toast instead.
                    if (Math.abs(myTime - result) > 890000L) {
                        // Passing the fetched time lets showTimeTooSkewedDialog skip a second
                        // server request.
                        showTimeTooSkewedDialog(result);
                    } else {
                        ToastExtra.showToast(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }

                    dlg.cancel();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution is cached: once _richMessagePath is set it is returned unchanged. Otherwise it
     * looks up the message's own media URI first, then the media cache table row keyed by the
     * event id; it may still return null. Non-downloadable types are never resolved.
     */
    private String updateRichMessagePath() {
        if(_richMessageType.isDownloadable() && _richMessagePath == null) {
            // check if path is set in message instance
            _richMessagePath = getData().event.getMediaUri();

            if(_richMessagePath == null) {
                Ln.d("fc_tmp", "MesagesHistoryListView.updateRichMessagePath() - get message path from table...");
                // we still have no path --> fall back and try to obtain path from media cache table(!)
                ILocalMedia mediaData = MediaCacheContentProvider.getDataById(getContext(), getData().event.getEventId());
                if (mediaData != null) {
                    _richMessagePath = mediaData.getMediaUri();
                    Ln.d("fc_tmp", "MesagesHistoryListView.updateRichMessagePath() - get message path from table - %s", _richMessagePath);
                } else {
                    Ln.d("fc_tmp", "MesagesHistoryListView.updateRichMessagePath() - get message path from table - * * *failed!");
                }
            }

            Ln.d("fc_tmp", "MesagesHistoryListView.updateRichMessagePath() - new message path: %s", _richMessagePath);
        }

        return _richMessagePath;
    }

    @Override
    protected void onMessageShare() {
        shareMessage();
    }

    /**
     * Downloadable media is sent as a file stream through a chooser, and only when the message has
     * a non-empty media URI. A location is sent as plain text to StartupActivity through an
     * explicit intent. Other types share nothing, and any exception is only printed.
     */
    private void shareMessage() {
        try {
            if(_richMessageType.isDownloadable()) {
                String mime = getRichMimeType();

                Ln.d("fc_tmp", "MessagesHistoryListItem.onRichMessageLongClicked() - File: %s, mime: %s", getData().event.getMediaUri(), mime);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(mime);
                {
                    String uri = getData().event.getMediaUri();
                    if (!StringExtra.isNullOrEmpty(uri)) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getData().event.getMediaUri())));

                        getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.dialog_share_media_title)));
                    }
                }
            } else if(_richMessageType == RichMessageType.Location) {
                Intent share = new Intent(getContext(), StartupActivity.class);
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getData().event.getContent());

                getContext().startActivity(share);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Derives the MIME type from the media file path, and only for downloadable types. For audio
     * the "video/" prefix is rewritten: "video/mp4" becomes "audio/mp4". Null is returned for
     * other types or when the lookup fails.
     */
    private String getRichMimeType() {
        String result = null;

        if(_richMessageType != null && _richMessageType.isDownloadable()) {
            try {
                result = FileExtra.getMimeType(getData().event.getMediaUri());
                if(_richMessageType == RichMessageType.Audio && result != null) {
                    result = result.replace("video/", "audio/");
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The friend is parsed from the rich media key, and the contact detail screen opens only if
     * that user id is already in the friends table. The id goes in the first slot of the
     * "extra_data_ids" array. Non-friends get the add-friend button from
     * onRichMessageFriendResolved instead.
     */
    private void onRichMessageFriendClicked() {
        if(getData() != null && getData().event != null) {
            try {
                FriendStruct friend = FriendStruct.create(getData().event.getRichMediaKey(), null);
                if(friend != null) {
                    boolean isAlreadyFriend = ContactContentProvider.isContactAvailable(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, friend.userid);
                    if(isAlreadyFriend) {
                        Intent intent = new Intent(getContext(), ContactDetailActivity.class);
                        String[] ids = new String[2];
                        ids[0] = friend.userid;
                        intent.putExtra("extra_data_ids", ids);

                        getContext().startActivity(intent);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only incoming vCards offer an import; the confirmation text embeds the message's media text
     * through the string resource's format placeholder.
     */
    private void onRichMessageVCardClicked() {
        Ln.d("fc_tmp", "MessagesHistoryListItemRich.onRichMessageVCardClicked()");

        if(getData() != null && getData().event != null && getData().event.getEventType() == MessageEventType.MessageIn){
            String rawMessage = getContext().getString(R.string.dialog_import_contact);
            String message = String.format(rawMessage, getData().event.getMediaText());

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert
                    .setMessage(message)
                    .setPositiveButton(R.string.ButtonYes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick (DialogInterface dialog,int which){

                                    // The path is read when Yes is pressed, not when the dialog
                                    // opens, so a download that finished in between is picked up.
                                    String filePath = getData().event.getMediaUri();
                                    if (StringExtra.isNullOrEmpty(filePath)) {
                                        Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard uri is null! - %s", getData().event.getEventId());
                                    } else {
                                        File vcardFile = new File(filePath);
                                        // A missing file is only logged; the import call still
                                        // receives the File object.
                                        if(vcardFile.exists() == false) {
                                            Ln.e("fc_tmp", "* * * Warning: MessagesHistoryListItemRich.onRichMessageVCardClicked() - vcard file not found: %s", getData().event.getEventId());
                                        }

                                        VCardExtra.importVCardFile(getContext(), vcardFile);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.ButtonNo,
                            null
                    )

                    .show()
            ;
        }
    }

    /**
     * Builds a geo URI from the location encoded in the rich media key, e.g. latitude 48.2 and
     * longitude 16.3 give "geo:0,0?q=48.2,16.3", and lets a map app handle ACTION_VIEW. Nothing
     * happens when no location can be extracted.
     */
    public void onRichMessageLocationClicked() {
        if(getData() != null) {
            StringLocation loc = RichMessageExtra.extractLocation(getData().event.getRichMediaKey());
            if(loc != null) {
                // Create a Uri from an intent string. Use the result to create an Intent.
                String queryString = "geo:0,0?q=" + loc.latitude +  "," + loc.longitude;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(queryString));
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onRichMessageProgress(String key, final int progress) {
        if(getData() == null || getData().event == null)
            return;

        _handler.post(new Runnable() {
                          @Override
                          public void run() {
                              _progressbar.setProgress(progress);
                              updateRichProgressVisibility();
                          }
                      }
        );
    }

    @Override
    public void onRichMessageStatus(final String key, final String path, final DownloadManager.State status, final Object[] results) {
        Ln.d("fc_tmp", "MessageItem.onRichMessageDownloadStatus() - %s / %s / %s / %s",key, path, status, Arrays.toString(results));

        try {
            handleOverlay(status);

            switch(status) {
                case Finished:
                {
                    _richMessagePath = path;

                    _handler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          // The outer runnable queues two more, so these hides run
                                          // after anything already waiting on the handler.
                                          _handler.post(new SetVisibilityRunnable(_progressbar, View.GONE));
                                          _handler.post(new SetVisibilityRunnable(_progressRichContentIdle, View.GONE));
                                      }
                                  }
                    );

                    RichMessagingManager.instance().removeListener(this);
                    updateStatusIcon();

                    // The type is rebuilt from the callback key rather than taken from
                    // _richMessageType, so the button is hidden for any downloadable key reported
                    // here.
                    final RichMessageType richMessageType = RichMessageType.create(key);
                    if (richMessageType != null && richMessageType.isDownloadable()) {
                        _handler.post(new SetVisibilityRunnable(_buttonRichMessageAction, View.GONE));
                    }
                    break;
                }
                case Error:
                    _richMessagePath = null;
                    post(new SetVisibilityRunnable(_buttonRichMessageAction, View.GONE));
                    post(new SetVisibilityRunnable(_progressbar, View.GONE));
                    post(new SetVisibilityRunnable(_progressRichContentIdle, View.GONE));
                    // Unregistering before the error handling means a retry must register again,
                    // which both button paths do.
                    RichMessagingManager.instance().removeListener(this);
                    onRichMessageError(key, path, status, results);
                    break;
                default:
                    _richMessagePath = null;
                    break;
            }


        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only when the first result is an Integer error code. It then shows the action button as
     * "retry" and branches on the code and the message direction; codes other than the two listed
     * only get the retry button.
     */
    private void onRichMessageError(final String key, final String path, final DownloadManager.State status, final Object[] results) {
        if(results == null || results.length == 0 || !(results[0] instanceof Integer))
            return;

        try {
            final int errorCode = (Integer) results[0];
            updateStatusIcon();
            _handler.post(new SetVisibilityRunnable(_buttonRichMessageAction, View.VISIBLE));
            _handler.post(new SetTextRunnable(_buttonRichMessageAction, getContext().getString(R.string.rich_message_btn_retry)));


            switch (errorCode) {
                case CommunicationError.General:
                    if (getData().event.getEventType() == MessageEventType.MessageOut) {
                        handleOutgoingErrorGeneral();
                    } else {
                        handleIncomingErrorGeneral();
                    }
                    break;
                // Only outgoing messages get the clock-skew dialog; the incoming handlers below
                // have empty bodies.
                case CommunicationError.AwsTimeTooSkewed:
                    if (getData().event.getEventType() == MessageEventType.MessageOut) {
                        handleOutgoingErrorTimeTooSkewed();
                    } else {
                        handleIncomingErrorTimeTooSkewed();
                    }

                    break;
                default:
                    break;
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleIncomingErrorGeneral() {

    }

    private void handleOutgoingErrorGeneral() {
        // This overload receives _handler, so the toast can be raised from a callback thread.
        ToastExtra.showToast(getContext(), _handler, R.string.GeneralError, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private void handleIncomingErrorTimeTooSkewed() {

    }

    private void handleOutgoingErrorTimeTooSkewed() {

        showTimeTooSkewedDialog();
    }

    /**
     * Passing -1 makes the main overload fetch the server time itself.
     */
    private void showTimeTooSkewedDialog() {
        showTimeTooSkewedDialog(-1);
    }

    /**
     * Any value of zero or less triggers a blocking server time request on the calling thread;
     * positive values are used as given. Both times are formatted with the same timezone-aware
     * pattern and filled into the error text in the order local time, then server time.
     */
    private void showTimeTooSkewedDialog(long serverTimevalue) {
        long time = serverTimevalue <= 0 ? FriendCallerServiceMediator.instance().getServerTime() :serverTimevalue;

        SimpleDateFormat dateFormatter = TimeExtra.getDateFormatter(getContext(), R.string.datePatternWithTimezone);
        String myTime = dateFormatter.format(System.currentTimeMillis());
        String serverTime = dateFormatter.format(time);
        String message = getContext().getString(R.string.error_aws_time_too_skewed);
        message = String.format(message, myTime, serverTime);

        // The settings button opens the system date settings through the view's context, which
        // must be an Activity for this cast to succeed.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) getContext()).startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        };
        MessageBox.show(
                getContext(),
                _handler,
                R.string.std_error_dialog_title,
                message,
                R.string.error_aws_time_too_skewed_setup,
                listener
        );
    }


    /**
     * Shows the play overlay only for a finished video and hides it in every other case. The check
     * runs inside the runnable, so it reads _richMessageType when the runnable executes.
     */
    private void handleOverlay(final DownloadManager.State state) {

        _handler.post(new Runnable() {
                          @Override
                          public void run() {
                              if (_richMessageType == RichMessageType.Video && state == DownloadManager.State.Finished) {
                                  _imageOverlay.setVisibility(View.VISIBLE);
                                  _imageOverlay.setImageResource(R.drawable.std_overlay_play_normal_src);
                              } else {
                                  _imageOverlay.setVisibility(View.GONE);
                              }
                          }
                      }
        );

    }


    @Override
    public void onRichMessageResolved(String id, String text, String url, RichMessageType richType, boolean willDownload) {

    }

    @Override
    public void onRichMessageThumbLoaded(String id, String path_thumb, final Bitmap bitmap) {
        Ln.d("fc_tmp", "MessageItem.onRichMessageThumbLoaded() - %s / %s / %s", id, path_thumb, bitmap);

        boolean showOverlay = false;
        if (_richMessageType == RichMessageType.Video) {
            // isMediaAvailable may query the media cache table, and this happens on the thread
            // that delivers the callback, before anything is posted.
            showOverlay = isMediaAvailable();
        }


        if (bitmap != null) {
            final boolean overlayVisible = showOverlay;
            _handler.post(new Runnable() {
                              @Override
                              public void run() {
                                  _imageRichThumb.setImageBitmap(bitmap);
                                  if (overlayVisible) {

                                      _imageOverlay.setVisibility(View.VISIBLE);
                                  } else {
                                      _imageOverlay.setVisibility(View.GONE);
                                  }
                              }
                          }
            );
        }
    }

    /**
     * True when the message already carries a non-empty media URI, or else when the media cache
     * row for its event id has one. It is false when the row has no data or no cached entry
     * exists.
     */
    private boolean isMediaAvailable() {
        boolean result = false;

        Ln.d("fc_tmp", "MessageItem.isMediaAvailable()...");

        if (getData() == null) {
            Ln.d("fc_tmp", "MessageItem.isMediaAvailable()... - data is null!");
        } else if (!StringExtra.isNullOrEmpty(getData().event.getMediaUri())) {
            // set locally
            Ln.d("fc_tmp", "MessageItem.isMediaAvailable()... - media uri is already valid -> true!");
            result = true;
        } else {
            ILocalMedia media = MediaCacheContentProvider.getDataById(getContext(), getData().event.getEventId());
            Ln.d("fc_tmp", "MessageItem.isMediaAvailable()... - media from db: %s / %s", media, ((media != null) ? media.getMediaUri() : null));
            result = (media != null) ? !StringExtra.isNullOrEmpty(media.getMediaUri()) : false;
        }

        return result;
    }

    @Override
    public void onRichMessageTextLoaded(String id, final String text) {
        Ln.d("fc_tmp", "MessageItem.onRichMessageTextLoaded() - %s / %s", id, text);

        if (!StringExtra.isNullOrEmpty(text)) {
            String formattedText = text.replace(", ", "\n");
            post(new SetTextRunnable(_labelRichText, formattedText));
            post(new SetVisibilityRunnable(_labelRichText, View.VISIBLE));
            if (getData().event != null) {
                getData().event.setMediaText(text);
            }
        }
    }

    @Override
    public void onRichMessageFriendResolved(String id, final String userid, final String email, final String name, String fbid) {

        post(new Runnable() {
            @Override
            public void run() {
                boolean isAlreadyFriend = ContactContentProvider.isContactAvailable(getContext(),ContactContentProvider.CONTENT_URI_FRIENDS, userid)	;
                Ln.d("fc_tmp", "onRichMessageFriendResolved() - %s / %s - %s -> %b", name, email, userid, isAlreadyFriend);
                if(isAlreadyFriend == false) {
                    _buttonRichMessageAction.setText(R.string.rich_message_btn_add_friend);
                    _buttonRichMessageAction.setVisibility(View.VISIBLE);
                } else {
                    _buttonRichMessageAction.setVisibility(View.GONE);
                }

            }
        });

    }
}
