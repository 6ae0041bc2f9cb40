/*
 * Displays a group's details and members. openGroupDetailActivity is the entry point: inside a
 * LongBlockingTask it fetches the group XML and the matching friend's large image key, then starts
 * this activity with both as extras. onCreate parses them back into a FriendCallerGroup, finishes
 * if that fails, marks the user as moderator when they own the group, and hands member loading to
 * GroupDetailLoaderHandler. Observer updates are posted to the main-thread handler to requery the
 * member list cursor. Picked images go to UserImageResultHandler with the group id, and finished
 * downloads set the group image and ask the view to update the group while a progress dialog is
 * shown.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.GroupDetailLoaderHandler;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.UserImageResultHandler;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.groupdetail.ViewContentGroupDetail;
import com.belmevia.app.android.friendcaller.views.groupdetail.ViewGroupDetail;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Observable;
import java.util.Observer;

/**
 * Activity class that displays the details and members of a group.
 */

public class GroupDetailActivity extends BaseTabActivity
        implements Observer
        , DownloadManager.IDownloadListener
        , GroupDetailLoaderHandler.Mediator {

    /**
     * Custom view.
     */
    private ViewGroupDetail _view;

    /**
     * Content view cached at creation, so update() can reach the list view without casting again.
     */
    private ViewContentGroupDetail _content;

    /**
     * Group parsed from the intent extras. If it is null, onCreate has already called finish and
     * returned.
     */
    private FriendCallerGroup _group;

    /**
     * Intent extra keys that openGroupDetailActivity writes and getGroupFromIntent reads. The
     * image extra may be absent.
     */
    public static final String EXTRA_DATA_GROUP_XML     = "extra_data_group_xml";
    public static final String EXTRA_DATA_GROUP_IMAGE   = "extra_data_group_image";

    /**
     * Created during construction on the main thread, so runnables posted from update() run on the
     * UI thread where the list cursor can be requeried.
     */
    private final Handler _handler = new Handler();

    private GroupDetailLoaderHandler _loaderHandler;

    private Menu _menu;

    private ProgressDialog _progressDialog;


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onCreate()");
        super.onCreate(icicle);

        _view = (ViewGroupDetail) LayoutInflater.from(this).inflate(R.layout.view_group_detail, null);
        _content = (ViewContentGroupDetail) _view.getContent();

        // The group must be parsed before anything else is set up, because every later step uses
        // it.
        _group = getGroupFromIntent();

        // On bad or missing extras the activity finishes right away and skips setContentView and
        // the loader handler.
        if (_group == null) {
            Ln.e("fc_error", "* * * Error: GroupDetailActivtiy - invalid extra data: %s", getIntent().getStringExtra(EXTRA_DATA_GROUP_XML));
            finish();
            return;
        }
        _content.setData(_group);
        // The user counts as moderator only when the profile user id matches the group owner's id.
        final boolean isModerator = ProfileHandler.instance().isProfileUserId(_group.getOwner());
        _view.setIsModerator(isModerator);

        setContentView(_view);

        activateContextSlider(R.layout.slider_context_contact_action);

        // The loader handler receives this activity as its Mediator, which supplies the
        // FragmentActivity through getLoaderActivity, and onCreate starts its work.
        _loaderHandler = new GroupDetailLoaderHandler(this, _view, _group);
        _loaderHandler.onCreate();

    }

    /**
     * onResume and onPause lock the same activity monitor as the runnable posted by update(), so a
     * requery and these lifecycle steps never overlap.
     */
    @Override
    protected synchronized void onResume() {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onResume()");
        super.onResume();
    }

    @Override
    protected synchronized void onPause() {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onPause()" );

        super.onPause();

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onStop()" );
        super.onStop();
        final Cursor c = getCursor();
        if(c != null) {
            c.isClosed();
        }
    }

    @Override
    protected void onDestroy() {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onStop()" );

        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        Ln.d("fc_tmp", "--------- GroupDetailActivity.onRestart()" );

        super.onRestart();
    }

    /**
     * Returns the member list's cursor, or null when the content, list view or adapter is missing.
     * The adapter is assumed to be a CursorAdapter.
     */
    private Cursor getCursor() {
        ViewContentGroupDetail content = (ViewContentGroupDetail) _view.getContent();
        if(content != null && content.getListView() != null && content.getListView().getAdapter() != null ) {
            return ((CursorAdapter)content.getListView().getAdapter()).getCursor();
        } else {
            return null;
        }
    }


    /**
     * Exposes the main-thread handler so other code can post work onto this activity's UI thread.
     */
    public Handler getActivityHandler() {
        return _handler;
    }




    /**
     * Rebuilds the group from the XML extra. It returns null when the extra is absent, when
     * parsing yields null, or when anything throws. The image extra is set on the group even when
     * it is null, because the opener adds it only when non-empty.
     */
    public FriendCallerGroup getGroupFromIntent() {
        try {
            final String groupXml = getIntent().getStringExtra(EXTRA_DATA_GROUP_XML);
            final String image = getIntent().getStringExtra(EXTRA_DATA_GROUP_IMAGE);
            Ln.d("fc_tmp", "GroupDetailActivity.getGroupFromIntent() - %s / %s", image, groupXml);
            if(groupXml == null) {
                return null;
            } else {
                final FriendCallerGroup ret = FriendCallerGroup.fromXml(groupXml);
                Ln.d("fc_tmp", "FriendCallerGroup:\n%s", ret);
                if(ret == null) {
                    return null;
                } else {
                    ret.setImage(image);
                    return ret;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean ignoreSearchPressedHandling() {
        return false;
    }

    @Override
    protected boolean ignoreBackPressedHandling() {
        return false;
    }

    @Override
    protected void onBackButtonPressed() {

        // While the view is in edit mode, back only leaves edit mode; a second back then finishes
        // the activity.
        if(_view.isEditing()) {
            _view.toggleEditing();
        } else {
            finish();
        }
    }


    @Override
    public BaseView getView() {
        return _view;
    }


    /**
     * The Observable may notify from any thread, so the requery is posted to the main-thread
     * handler and done under the activity's monitor.
     */
    @Override
    public void update(Observable observable, Object data) {

        _handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (GroupDetailActivity.this) {
                    Ln.d("fc_db", "GroupDetailActivity.update()");

                    final ListView listview = _content.getListView();
                    if(listview != null) {
                        final  Cursor cursor = ((CursorAdapter)listview.getAdapter()).getCursor();
                        // A missing or closed cursor is skipped, so notifications that arrive
                        // after the list is torn down do nothing.
                        if(cursor != null && !cursor.isClosed()) {
                            cursor.requery();
                        }
                    }

                }
            }
        });
    }

    /**
     * Starts the group detail screen for the given id. The service lookup and content provider
     * query run inside a cancelable LongBlockingTask, which also receives the GeneralError string.
     */
    public static void openGroupDetailActivity(final Context context, final String userId) {
        LongBlockingTask task = new LongBlockingTask(context, new IRunnableWithResult() {
            @Override
            public boolean run() {

                // The id is used both to fetch the group XML from the service and to look up the
                // friend contact whose large image becomes the group image.
                final String groupxml = FriendCallerServiceMediator.instance().getGroup(userId);
                Ln.d("fc_tmp", "GroupDetailActivity.openGroupDetailActivity() - groupxml: %s", groupxml);
                final ContactData contact = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(), ContactContentProvider.CONTENT_URI_FRIENDS, userId);
                String imageKey = null;
                if(contact != null) {
                    imageKey = contact.imageLarge;
                }

                final Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra(GroupDetailActivity.EXTRA_DATA_GROUP_XML, groupxml);
                // The image extra is added only when the key is non-empty, so getGroupFromIntent
                // reads null when the contact or its image is missing.
                if (!StringExtra.isNullOrEmpty(imageKey)) {
                    intent.putExtra(GroupDetailActivity.EXTRA_DATA_GROUP_IMAGE, imageKey);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public int getResultCode() {
                // The task always reports 0 as its result code, and run always returns true after
                // starting the activity.
                return 0;
            }
        }, null, context.getString(R.string.GeneralError));

        task.setCancelable(true);
        task.run();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the image handler.
        if (resultCode != RESULT_OK)
            return;

        // Failures such as a missing content view or group are printed and the result is dropped.
        try {
            ViewContentGroupDetail content= (ViewContentGroupDetail)_view.getContent();

            // The image is associated with the group's id; EditProfileActivity uses the profile
            // user id instead.
            String id = content.getData().getId();

            UserImageResultHandler.instance().onActivityResult(this, requestCode, resultCode, data,
                id, this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressDialog(boolean show) {
        if (show) {
            if (_progressDialog == null || !_progressDialog.isShowing()) {
                _progressDialog = ProgressDialog.show(this, null, getString(R.string.MainProgressDialogMessage));
            }
        } else {
            if (_progressDialog != null) {
                _progressDialog.cancel();
                _progressDialog = null;
            }
        }

    }

    @Override
    public void onDownloadStatus(final String key, final String uri, final DownloadManager.State state, final DownloadType type, final Object... params) {
        Ln.d("fc_tmp", "GroupDetailActivity.onDownloadStatus() - %s / %s", state, type);
        switch (state) {
            case Started:
                if (_progressDialog == null || !_progressDialog.isShowing()) {
                    showProgressDialog(true);
                }
                break;
            case Finished: {
                if (type == DownloadType.Thumb) {
                    updateThumb(key);
                } else {
                    final boolean bOk = updateImage(key);
                    if (bOk) {
                        onSaveGroup();
                    }
                    showProgressDialog(false);
                    final ViewContentGroupDetail content = (ViewContentGroupDetail) _view.getContent();
                    content.refreshUserPicture();


                }
            }
            break;
            case Error:
                showProgressDialog(false);
                final ViewContentGroupDetail content = (ViewContentGroupDetail) _view.getContent();
                content.refreshUserPicture();
                break;
        }

    }

    @Override
    public void onDownloadProgress(final String url, final int progress, final DownloadType type) {

    }

    /**
     * Only logs the name, so finished thumb downloads leave the group unchanged and keep the
     * dialog showing.
     */
    private void updateThumb(final String filename) {
        Ln.d("fc_tmp", "GroupDetailActivity.updateThumb() - %s", filename);
    }

    /**
     * Returns true only when the content view had a group and its image was set. It returns false
     * on a null group or any exception.
     */
    private boolean updateImage(String filename) {
        boolean ret = false;
        Ln.d("fc_tmp", "GroupDetailActivity.updateImage() - %s", filename);
        try {
            final ViewContentGroupDetail content = (ViewContentGroupDetail) _view.getContent();
            final FriendCallerGroup group = content.getData();
            if (group != null) {
                group.setImage(filename);
                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Saving is delegated entirely to the view's updateGroup.
     */
    public void onSaveGroup() {
        _view.updateGroup();
    }

    /**
     * Gives the loader handler this activity as the FragmentActivity it needs.
     */
    @Override
    public FragmentActivity getLoaderActivity() {
        return this;
    }
}
