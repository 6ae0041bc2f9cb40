/*
 * Shows one text message row in the chat history and picks how it behaves from its content.
 * setText first sets the auto-link mode, then assigns the text. A message from the system user
 * that carries the fixed offerwall URL fragment gets no links, is not shared, and opens
 * OfferwallActivity when tapped. Any other message gets web, email and map links and can be shared
 * as plain text. onInitChildren must run before onInitActionListeners, because the click listener
 * is attached to the TextView found there.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.OfferwallActivity;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class MessagesHistoryListItemText extends MessagesHistoryListItemBase {

    private final Handler _handler = new Handler();

    private TextView _text;

    public MessagesHistoryListItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInitChildren() {
        super.onInitChildren();

        _text = (TextView) findViewById(R.id.view_content_messages_history_list_item_text);
    }

    @Override
    protected void onInitActionListeners() {
        super.onInitActionListeners();

        _text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMessageClicked();
            }
        });
    }

    /**
     * Does nothing but fail the assert when the children are not yet initialized.
     * handleSystemMessage must run first, because TextView applies the auto-link mask while the
     * text is being set.
     */
    public void setText(String text) {
        if (_text == null) {
            assert false;

        } else {
            handleSystemMessage(text);
            _text.setText(text);
        }
    }

    /**
     * Uses the same offerwall test as clicking and sharing, but on the text passed in, since _text
     * still holds the previous message at this point. It clears the mask to 0 for offerwall
     * messages and enables the three link kinds otherwise.
     */
    private void handleSystemMessage(String text) {
        boolean isClickable = true;

        // Handle system message of the Offerwall case
        if (isSystemMessageOfferwall(getData().contact, text)) {
            isClickable = false;
        }

        if (isClickable) {
            _text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        } else {
            _text.setAutoLinkMask(0);
        }

        _text.setLinksClickable(isClickable);
    }

    @Override
    protected void onMessageShare() {
        shareMessage();
    }

    /**
     * Checks the displayed text but shares the event's stored content, so the two can differ.
     * Offerwall messages are silently not shared.
     */
    private void shareMessage() {
        if (!isSystemMessageOfferwall(getData().contact, _text.getText().toString())) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, getData().event.getContent());
            getContext().startActivity(Intent.createChooser(i, getContext().getString(R.string.dialog_share_media_title)));
        }
    }

    @Override
    protected void onMessageClicked() {
        String text = _text.getText().toString();

        if (!StringExtra.isNullOrEmpty(text)) {
            if (isSystemMessageOfferwall(getData().contact, _text.getText().toString())) {
                Intent i = new Intent(getContext(), OfferwallActivity.class);
                getContext().startActivity(i);
            }
        }
    }

    /**
     * Needs all four conditions. The null and empty checks come first so that contains and
     * isFriendCallerSystemUser are never called on a null value.
     */
    private static boolean isSystemMessageOfferwall(ContactData contact, String text) {
        return !StringExtra.isNullOrEmpty(text) && contact != null && text.contains("://www.messenger.example/offerwall") && contact.isFriendCallerSystemUser();
    }
}
