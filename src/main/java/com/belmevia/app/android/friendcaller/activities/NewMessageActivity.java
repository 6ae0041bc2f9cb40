/*
 * Composes a new message to one user, optionally with a rich media attachment. onCreate reads the
 * user id, inflates the view and resolves the contact in handleIntent before setting the content
 * view. Media picked elsewhere comes back through onActivityResult to
 * NewMessageRichMediaResultHandler, which reports the chosen send object to
 * onRichMediaSelectionFinished; that stores it and shows a thumbnail. Typed text and the send
 * object survive recreation in the saved state bundle, and restoring replays the selection to
 * rebuild the thumbnail.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.NewMessageRichMediaResultHandler;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.RichMediaResultHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.newmessage.ViewContentNewMessage;
import com.belmevia.app.android.friendcaller.views.newmessage.ViewNewMessage;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.BitmapExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class NewMessageActivity extends OnlineSensitiveBaseActivity implements
        RichMediaResultHandler.OnFinishListener {
    public final static String EXTRA_DATA_USERID = "fc_extra_data_userid";

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private final static String SAVE_MESSAGE = "fc_save_message";
    private final static String SAVE_SEND_OBJECT = "fc_save_send_object";

    private ViewNewMessage _view;
    private String _userid;
    /**
     * The chosen attachment; null until media is selected, and saved as a Parcelable across
     * recreation.
     */
    private BaseRichMessageSendObject _sendObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _userid = getIntent().getStringExtra(EXTRA_DATA_USERID);
        _view = (ViewNewMessage) LayoutInflater.from(this).inflate(
                R.layout.view_newmessage, null);

        handleIntent();

        setContentView(_view);
    }

    private void handleIntent() {

        final ViewContentNewMessage content = (ViewContentNewMessage) _view
                .getContent();

        if (content != null) {

            // Re-reads the same extra onCreate already stored, so the value is unchanged.
            _userid = getIntent().getStringExtra(EXTRA_DATA_USERID);

            if (_userid != null) {

                // Same resolution as the message history screen: phone numbers become number
                // contacts, other ids are looked up among friends.
                final ContactData contact = StringExtra
                        .isPhonenumber(_userid) ? ContactExtra
                        .createNumberContact(_userid)
                        : ContactContentProvider.getContactDataById(this,
                                ContactContentProvider.CONTENT_URI_FRIENDS,
                                _userid);

                if (contact != null) {
                    content.setData(contact);
                } else {
                    Ln.e("fc_error",
                            "***** NewMessageActivity.onCreate() - Contact is null!");
                    // Returning only leaves handleIntent; onCreate still goes on to setContentView
                    // while the activity finishes.
                    finish();
                    return;
                }
            } else {
                // A missing user id also closes the screen.
                finish();
            }
        }

    }

    @Override
    public BaseView getView() {
        return _view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final ViewContentNewMessage content = (ViewContentNewMessage) _view
                .getContent();

        // Captures the text typed so far so it can be put back after recreation.
        String message = content.getMessage();

        // putParcelable accepts null, so with no attachment the key holds null and the restore
        // replay becomes a no-op.
        outState.putParcelable(SAVE_SEND_OBJECT, _sendObject);
        outState.putString(SAVE_MESSAGE, message);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The Android lifecycle calls this after onCreate, so _view already exists when the
        // content is looked up.
        _sendObject = (BaseRichMessageSendObject) savedInstanceState
                .getParcelable(SAVE_SEND_OBJECT);

        final String message = savedInstanceState.getString(SAVE_MESSAGE);

        final ViewContentNewMessage content = (ViewContentNewMessage) _view
                .getContent();

        content.setMessage(message);

        // Replays the saved selection to rebuild the thumbnail; with a null send object nothing
        // changes.
        onRichMediaSelectionFinished(_sendObject);
    }

    @Override
    protected boolean getShowNewMessageNotification() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // super is not called; every result, whatever its request code, goes to the handler with
        // this activity as finish listener.
        NewMessageRichMediaResultHandler.typedInstance().onActivityResult(this,
                this, _userid, requestCode, resultCode, data);
    }

    @Override
    public void onRichMediaSelectionFinished(BaseRichMessageSendObject sendObject) {
        Ln.d("fc_tmp",
                "----- --- NewMessageActivity.onRichMediaSelectionFinished() - %s",
                sendObject);
        if (sendObject != null) {
            _sendObject = sendObject;

            // Width and height read the same dimension, so the preview is square; the cast
            // truncates the pixel size, e.g. 72.6 becomes 72.
            final int w = (int) getResources().getDimension(
                    R.dimen.view_newmessage_preview_size);
            final int h = (int) getResources().getDimension(
                    R.dimen.view_newmessage_preview_size);

            Bitmap thumb = sendObject.createThumb(this, w, h);

            if (thumb != null) {
                // Rescaled to exactly w by h; when createThumb returns null, null is passed to
                // setRichMessageThumb unchanged.
                thumb = BitmapExtra.createScaledBitmap2(thumb, w, h);
            }

            ((ViewContentNewMessage) _view.getContent())
                    .setRichMessageThumb(thumb);
            ((ViewContentNewMessage) _view.getContent())
                    .setSendObject(sendObject);
        }
    }

}
