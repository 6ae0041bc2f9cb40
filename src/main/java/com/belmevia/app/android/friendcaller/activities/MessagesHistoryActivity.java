/*
 * Shows the chat history with one contact, identified by a user id extra that is either a phone
 * number or a friend id. onCreate resolves the contact, sets the list to fill from the bottom and
 * starts a MessagesHistoryLoaderHandler that gets this activity as its Mediator. The options menu
 * starts audio or video calls or, after confirmation, deletes the history in a LongBlockingTask.
 * The user id field keys the notification, cache, call and delete paths, and onDestroy clears the
 * per-user caches and releases the loader handler.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.MessagesHistoryLoaderHandler;
import com.belmevia.app.android.friendcaller.activities.menus.MessagesHistoryMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.RichMediaResultHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.NewMessageCache;
import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageMediaCache;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewContentMessagesHistory;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewMessagesHistory;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class MessagesHistoryActivity extends
        OnlineSensitiveBaseActivity implements MessagesHistoryLoaderHandler.Mediator {
    /**
     * Intent extra key carrying the user id; it is a phone number or a friend id.
     */
    public static final String EXTRA_DATA_USERID = "extra_data_userid";
    private MessagesHistoryLoaderHandler _loaderHandler;

    /**
     * Set once in onCreate and stays null if the extra is missing; onDestroy still passes it to
     * NewMessageCache.clear in that case.
     */
    private String _userid;
    private ViewMessagesHistory _view;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            // Inflated without a parent; it becomes the content view only after a contact is
            // resolved, at setContentView below.
            _view = (ViewMessagesHistory) LayoutInflater.from(this).inflate(
                    R.layout.view_messages_history, null);

            final ViewContentMessagesHistory content = (ViewContentMessagesHistory) _view
                    .getContent();

            if (content != null) {

                _userid = getIntent().getStringExtra(EXTRA_DATA_USERID);
                Ln.d("fc_tmp", "***** ExtraData: %s", _userid);
                if (_userid != null) {

                    // Phone-number ids become ad-hoc number contacts; any other id is looked up in
                    // the friends content provider, and a null result finishes the activity.
                    final ContactData contact = StringExtra
                            .isPhonenumber(_userid) ? ContactExtra
                            .createNumberContact(_userid)
                            : ContactContentProvider.getContactDataById(this,
                                    ContactContentProvider.CONTENT_URI_FRIENDS,
                                    _userid);

                    if (contact != null) {
                        _view.setContact(contact);

                        _view.getHeader().setTitleText(contact.getDisplayName());

                        content.setData(_userid);

                        // TRANSCRIPT_MODE_NORMAL scrolls to new items only when the last item is
                        // already visible, and stackFromBottom keeps short histories pinned to the
                        // bottom.
                        content.getListView().setTranscriptMode(
                                ListView.TRANSCRIPT_MODE_NORMAL);

                        content.getListView().setStackFromBottom(true);

                        // Created only after a contact was found, so on every early finish
                        // _loaderHandler stays null, which is why onDestroy checks it.
                        _loaderHandler = new MessagesHistoryLoaderHandler(this,
                                _view, _userid);
                        _loaderHandler.onCreate();

                    } else {
                        Ln.e("fc_error",
                                "***** MessagesHistoryActivity.onCreate() - Contact is null!");
                        // finish() does not leave onCreate, so the return is needed to skip
                        // setContentView.
                        finish();
                        return;
                    }
                } else {
                    finish();
                    return;
                }

            } else {
                // Android runs with Java assertions normally disabled, so a null content falls
                // through and the view is shown without a loader handler.
                assert false;
            }

            setContentView(_view);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both caches are cleared after super.onDestroy(), before the loader handler is released.
        NewMessageCache.instance().clear(_userid);
        MessageMediaCache.instance().clear();

        if (_loaderHandler != null)
            _loaderHandler.onDestroy();
    }

    /**
     * Cancels this user's system notification, then marks each cached message from this user as
     * not missed; messages with a null or empty user id are skipped before equals is called. The
     * provider is notified once after the loop, so listeners refresh once however many messages
     * changed.
     */
    public void clearNotifications() {
        Notifier.instance().cancelUserNotification(this, _userid);
        Map<String, Message> messages = FriendCallerServiceMediator.instance()
                .getEventListener().getMessagesProvider().getItems();
        for (Message curMessage : messages.values()) {
            if (!StringExtra.isNullOrEmpty(curMessage.getUserid())
                    && curMessage.getUserid().equals(_userid)) {
                curMessage.setMissed(false);
            }
        }
        FriendCallerServiceMediator.instance().getEventListener()
                .getMessagesProvider().notifyExternalChange();
    }

    public String getUserid() {
        return _userid;
    }

    @Override
    public BaseView getView() {
        return _view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item per stub in stub order, using the stub id so onOptionsItemSelected can map
        // it back through ItemId.create.
        for (MenuItemStub curItemStub : MessagesHistoryMenuStub.instance()
                .getMenuItems()) {
            MenuItem curItem = menu.add(Menu.NONE, curItemStub.id, Menu.NONE,
                    curItemStub.title);
            curItem.setIcon(getResources().getDrawable(curItemStub.iconId));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        MessagesHistoryMenuStub.ItemId itemId = MessagesHistoryMenuStub.ItemId.create(item.getItemId());

        switch (itemId) {
            case AudioCall:
                // The third argument selects video: false here for audio, true in the VideoCall
                // case; the group flag comes from the contact set in onCreate.
                CallPane.instance().call(this, _userid, false,
                        _view.getContact().isGroup());
                break;
            case VideoCall:
                CallPane.instance().call(this, _userid, true,
                        _view.getContact().isGroup());
                break;
            case Delete:
                onClearHistoryClicked();
                break;
            default:
                // Unknown ids fall through and the method still reports the item as handled.
                assert false;
        }

        return true;
    }

    private void onClearHistoryClicked() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means Back does not dismiss the dialog; only the confirm or cancel
        // buttons close it.
        builder.setMessage(getString(R.string.ChatHistoryClearConfirmationTitle))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ButtonConfirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MessagesHistoryActivity.this.clearHistory();
                            }
                        })
                .setNegativeButton(getString(R.string.ButtonCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing when no user id was read. The two string resources are passed to the task as
     * its success and error messages.
     */
    public void clearHistory() {
        if (_userid != null) {
            try {

                LongBlockingTask task = new LongBlockingTask(this,
                        new RunnableWithResult() {
                            @Override
                            public boolean run() {
                                boolean success = FriendCallerServiceMediator
                                        .instance().removeChatHistory(_userid);
                                // &= does not short-circuit, so deleteByUser runs even when
                                // removeChatHistory failed; e.g. false then true yields false, so
                                // the result is true only if both deletions succeed.
                                success &= EventContentProvider
                                        .deleteByUser(
                                                MessagesHistoryActivity.this,
                                                EventContentProvider
                                                        .createMessagesUri(),
                                                _userid, true);
                                return success;
                            }
                        },
                        getResources().getString(
                                R.string.MessagesDeleteSuccessful),
                        getResources().getString(R.string.GeneralError));
                // The activity closes when the task invokes this positive runnable, since there is
                // no history left to show.
                task.setPositiveRunnable(new Runnable() {

                    @Override
                    public void run() {
                        MessagesHistoryActivity.this.finish();
                    }
                });
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean getShowNewMessageNotification() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {

        Ln.d("fc_tmp",
                "MessageHistoryActivity.onActivityResult() - %d / %d",
                requestCode, resultCode);

        // The base class handles the result first; then the rich media handler gets this chat's
        // user id with the same request and result codes.
        super.onActivityResult(requestCode, resultCode, intent);

        RichMediaResultHandler.instance().onActivityResult(this, _userid,
                requestCode, resultCode, intent);

    }

    @Override
    public FragmentActivity getLoaderActivity() {
        return this;
    }

}
