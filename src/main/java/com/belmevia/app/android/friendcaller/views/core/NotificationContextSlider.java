/*
 * Slide-in panel that shows one notification: the sender's name, the message text and a picture,
 * with call, video and chat buttons. After inflation, initChildren looks up the child views and
 * wires the click handlers. setData then stores the notification, resolves the sender through the
 * friends content provider and refreshes labels, picture and button visibility. A tap on the
 * panel, its bubble or its message label runs chat or a voice call depending on the message type,
 * and the call, chat and tap handlers close the slider through the hosting BaseActivity.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.BaseNotification;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Map;

public class NotificationContextSlider extends LinearLayout implements IItemsChangedListener<String, Contact>, BitmapManager.IBitmapListener {

    /**
     * Message type codes matched against getMessageType() in onThisClicked: the chat code opens
     * the message history and the call-me code starts a voice call.
     */
    private static final String TYPE_CALL_ME = "1";
    private static final String TYPE_CHAT = "0";
    private static final String TYPE_INCOMING_CALL = "2";

    private TextView _labelTitle;
    private ImageButton _buttonCall;
    private ImageButton _buttonChat;
    private ImageButton _buttonVideo;
    private ImageView _pictureView;
    private TextView _labelMessage;

    private View _viewBubble;

    /**
     * Bound to the looper of the thread that constructs the view; callbacks post their view
     * updates through it.
     */
    private final Handler _handler = new Handler();

    /**
     * Filled by setElements and written to the labels by update.
     */
    private String _user;
    private String _message;

    /**
     * Current notification; null until setData runs, and update and every action check it first.
     */
    private BaseNotification _data;

    public NotificationContextSlider(Context context) {
        super(context);
    }

    public NotificationContextSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups need the inflated children, so this runs after super.onFinishInflate.
        initChildren();

    }


    private void initChildren() {
        // Any exception is printed and swallowed; for example, an id missing from the layout
        // leaves a null view and fails at the first use, so the listeners after that point are
        // never set.
        try {
            // Label Title
            _labelTitle = (TextView) findViewById(R.id.slider_notification_context_header_label_title);
            _labelMessage = (TextView) findViewById(R.id.slider_notification_context_message);
            _pictureView = (ImageView) findViewById(R.id.slider_notification_context_picture);
            _buttonCall = (ImageButton) findViewById(R.id.slider_notification_context_button_call);
            _buttonChat = (ImageButton) findViewById(R.id.slider_notification_context_button_msg);
            _buttonVideo = (ImageButton) findViewById(R.id.slider_notification_context_button_video);

            _viewBubble = findViewById(R.id.slider_notification_context_bubble);

            // Lets a long message scroll inside its label instead of being cut off.
            _labelMessage.setMovementMethod(new ScrollingMovementMethod());

            // Hides the video button (GONE) when VideoManager reports no video support.
            updateVideoButtonState();
            // Action listeners
            initActionListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initActionListeners() {
        OnClickListener thisClickedListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onThisClicked();
            }
        };

        // One listener shared by the panel, the bubble and the message label, so tapping any of
        // them runs the default action for the message type.
        setOnClickListener(thisClickedListener);
        _viewBubble.setOnClickListener(thisClickedListener);

        _buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                call(false);
            }
        });

        _buttonVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                call(true);
            }
        });

        _buttonChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chat();
            }
        });

        _labelMessage.setOnClickListener(thisClickedListener);
    }

    private void updateVideoButtonState() {
        int visibility = VideoManager.isVideoAvailable() ? View.VISIBLE : View.GONE;
        _buttonVideo.setVisibility(visibility);
    }

    public BaseNotification getData() {
        return _data;
    }


    /**
     * Splits the text on the first ": " only (limit 2), so "Ann: hi: there" gives user "Ann" and
     * message "hi: there". Text without that separator, or with no text, is logged and yields
     * null.
     */
    protected Elements c2dmMessageToElements(BaseNotification message) {
        Elements elements = null;
        if (message.getMessage() == null)
            Ln.e("fc_error", "* * *Error: NotificationContextSlider.setData(...) - message is null");
        else {
            String[] messageParts = message.getMessage().split(": ", 2);
            if (messageParts.length != 2)
                Ln.e("fc_error", "* * *Error: NotificationContextSlider.setData(...) - message is invalid");
            else {
                elements = new Elements();
                elements.user = messageParts[0];
                elements.message = messageParts[1];


            }

        }
        return elements;

    }

    /**
     * Looks the sender up by uid in the friends provider; an unknown uid is shown as the raw uid.
     * The message text is kept whole, not split into user and message.
     */
    protected void setElements(BaseNotification message) {
        if (message == null || message.getMessage() == null) {
            Ln.e("fc_error", "* * *Error: NotificationContextSlider.setData(...) - message is null");
        } else {
            ContactData contact = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(),
                    ContactContentProvider.CONTENT_URI_FRIENDS,
                    message.getUid());
            if (contact == null) {
                _user = message.getUid();


            } else {
                _user = contact.getDisplayName();
            }
            _message = message.getMessage();

            updateButtonStates(contact);
        }

    }


    /**
     * Without a contact only the call button is hidden, as INVISIBLE so it keeps its space, and
     * the video button keeps its current state; with a contact both use GONE when disabled.
     */
    private void updateButtonStates(ContactData contact) {
        if (contact == null) {
            _buttonCall.setVisibility(View.INVISIBLE);
            return;
        }


        // Video needs device support and a contact that is not a test call.
        boolean isVideoButtonEnabled = VideoManager.isVideoAvailable() && !contact.isTestCall();
        boolean isCallButtonEnabled = isCallButtonEnabled(contact);

        int callButtonVisibility = isCallButtonEnabled ? View.VISIBLE : View.GONE;
        int videoButtonVisibility = isVideoButtonEnabled ? View.VISIBLE : View.GONE;

        _buttonCall.setVisibility(callButtonVisibility);
        _buttonVideo.setVisibility(videoButtonVisibility);


    }

    /**
     * A call is offered only to a contact who has confirmed this user, is not a test call and is
     * not Offline.
     */
    private boolean isCallButtonEnabled(ContactData contact) {
        return contact != null &&
                contact.confirmedToUser &&
                !contact.isTestCall() &&
                contact.status != OnlineStatus.Offline;
    }

    /**
     * The notification is stored before setElements so update sees it; any exception is printed
     * and swallowed.
     */
    public void setData(BaseNotification message) {
        try {
            _data = message;
            setElements(message);
            update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a notification has been set.
     */
    protected void update() {
        if (_data != null) {
            _labelTitle.setText(_user);
            _labelMessage.setText(_message);

            updatePicture();
        }
    }


    private void updatePicture() {
        // Removes this view as a bitmap listener before a new picture request is made.
        BitmapManager.instance().deleteListener(this);
        ContactData contact = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, _data.getUid());
        if (contact != null) {
            // Prefers the contact's own image URL and falls back to ContactExtra.getFbPictureUrl
            // for openId_fb. The placeholder is shown while the remote bitmap loads, and the
            // result arrives in onRemoteBitmapLoaded.
            String url = contact.getImage(false);
            if (StringExtra.isNullOrEmpty(url))
                url = ContactExtra.getFbPictureUrl(contact.openId_fb, false);
            if (!StringExtra.isNullOrEmpty(url)) {
                _pictureView.setImageResource(R.drawable.std_picture_user_src);
                BitmapManager.instance().getRemoteBitmap(url, this, contact);
            }
            if (StringExtra.isNullOrEmpty(url)) _pictureView.setImageResource(R.drawable.std_picture_user_src);


        } else
            _pictureView.setImageResource(R.drawable.std_picture_user_src);
    }

    public ImageView getPictureView() {
        return _pictureView;
    }


    /**
     * Valid means a notification is set, its uid is non-empty and its message type is non-null.
     */
    private boolean isDataValid() {
        return _data != null && !StringExtra.isNullOrEmpty(_data.getUid()) && _data.getMessageType() != null;
    }


    /**
     * The finally block hides the slider even when invalid data ends the method early; the cast
     * requires the context to be a BaseActivity.
     */
    private void call(boolean isVideo) {
        try {
            if (!isDataValid())
                return;

            if (isVideo) {
                callVideo(_data.getUid());
            } else {
                CallPane.instance().call(getContext(), _data.getUid(), false, false, false);
            }
        } finally {
            ((BaseActivity) getContext()).showContextSlider(false);

        }
    }




    /**
     * Contacts whose userType is TYPE_GROUP get a group video call; other contacts and uids with
     * no contact get a plain video call.
     */
    private void callVideo(String id) {
        ContactData contact = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, id);
        // user type 2 gets a group video call
        if (contact != null && contact.userType == Contact.TYPE_GROUP) {
            callGroupVideo(id);

        } else {
            CallPane.instance().call(getContext(), id, false, true, false);
        }
    }

    private void callGroupVideo(String id) {
        // Uses _data.getUid() instead of id; via call(true) both hold the same uid.
        CallPane.instance().call(getContext(), _data.getUid(), false, true, true);
    }

    private void chat() {
        try {
            if (!isDataValid())
                return;

            // Opens the message history for the sender, passing the uid under "extra_data_userid".
            Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
            startIntent.putExtra("extra_data_userid", _data.getUid());
            getContext().startActivity(startIntent);
        } finally {
            ((BaseActivity) getContext()).showContextSlider(false);

        }
    }


    /**
     * Types other than chat and call-me only close the slider. chat and call also close it in
     * their own finally blocks, so on those paths showContextSlider(false) runs twice.
     */
    private void onThisClicked() {
        try {
            if (!isDataValid())
                return;
            Ln.d("fc_tmp", "Notifictaion Type: %s", _data.getMessageType());
            if (_data.getMessageType().equals(TYPE_CHAT)) {
                chat();
            } else if (_data.getMessageType().equals(TYPE_CALL_ME)) {
                call(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((BaseActivity) getContext()).showContextSlider(false);
        }

    }


    /**
     * A null map is ignored; for any other change the whole view is refreshed on the handler's
     * thread, whichever items changed.
     */
    @Override
    public synchronized void onItemsChanged(IItemsProvider<String, Contact> provider, Map<String, Contact> items) {
        if (items != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    update();

                }
            });

        }
    }


    /**
     * Posts the bitmap to the picture view on the handler's thread; the url argument is not
     * checked.
     */
    @Override
    public void onRemoteBitmapLoaded(final Bitmap bitmap, String url) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _pictureView.setImageBitmap(bitmap);

            }
        });

    }


    /**
     * Holds the sender and message text split out by c2dmMessageToElements.
     */
    protected static class Elements {
        String user;
        String message;
    }


}
