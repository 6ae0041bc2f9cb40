/*
 * Hosts the screen for editing the user's caller profile and keeps that profile's picture in step
 * with image downloads. A picked image comes back through onActivityResult, which passes it to
 * UserImageResultHandler with the profile user's id and the activity itself as the last argument.
 * The activity also implements the download listener, and onDownloadStatus reacts to its events.
 * Started shows a progress dialog. A finished thumb is stored as the profile's small image, while
 * any other finished download is stored as the large image, saved through
 * FriendCallerServiceMediator, and then the dialog is hidden and the picture refreshed. The
 * _progressDialog field is shared between showProgressDialog and onDownloadStatus.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.resulthandlers.UserImageResultHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.editprofile.ViewContentEditProfile;
import com.belmevia.app.android.friendcaller.views.editprofile.ViewEditProfile;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.androidlog.Ln;

/**
 * Activity class that displays the layout for the user to edit an existing caller profile.
 *
 * @see BaseActivity
 */
public class EditProfileActivity extends BaseTabActivity
        implements DownloadManager.IDownloadListener {


    /**
     * Custom view.
     */
    private ViewEditProfile _view;

    private final Handler _handler = new Handler();

    private ProgressDialog _progressDialog;

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects window
     * features once content has been added. Keeping the soft keyboard hidden stops it from popping
     * up as soon as the form opens.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _view = (ViewEditProfile) LayoutInflater.from(this).inflate(R.layout.view_edit_profile, null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(_view);
    }

    /**
     * Return the custom view
     *
     * @return current view element
     */
    @Override
    public BaseView getView() {
        return _view;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are dropped here, so only a RESULT_OK result reaches the image
        // handler.
        if (resultCode != RESULT_OK)
            return;

        // The picked image is tied to the profile user's id, not to anything read from the view.
        String id = ProfileHandler.instance().getProfileUserId();

        UserImageResultHandler.instance().onActivityResult(this, requestCode, resultCode, data,
            id, this);

    }

    /**
     * Showing creates a new dialog only when none exists or the current one is no longer visible,
     * so repeated Started events never stack dialogs. Hiding cancels the dialog and clears the
     * field so the next show builds a fresh one, and hiding when no dialog is up does nothing.
     */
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
        Ln.d("fc_tmp", "EditProfileActivity.onDownloadStatus() - %s / %s", state, type);
        // States not listed in this switch are ignored.
        switch (state) {
            case Started:
                if (_progressDialog == null || !_progressDialog.isShowing()) {
                    showProgressDialog(true);
                }
                break;
            case Finished: {
                // A finished thumb only records the file name: it neither saves the profile nor
                // hides the dialog. The dialog stays up until a non-thumb download finishes or an
                // error arrives.
                if (type == DownloadType.Thumb) {
                    updateThumb(key);
                } else {
                    // The profile is saved only when the large image name was actually stored,
                    // which means a content profile existed and nothing threw.
                    final boolean bOk = updateImage(key);
                    if (bOk) {
                        onSaveProfile();
                    }
                    showProgressDialog(false);
                    // The picture is refreshed whether or not the save succeeded, so the view
                    // matches whatever the profile now holds.
                    final ViewContentEditProfile content = (ViewContentEditProfile) _view.getContent();
                    content.refreshUserPicture();
                }
            }
            break;
            // On error the dialog is closed and the picture redrawn, but the profile is neither
            // changed nor saved.
            case Error:
                showProgressDialog(false);
                final ViewContentEditProfile content = (ViewContentEditProfile) _view.getContent();
                content.refreshUserPicture();
                break;
        }
    }

    /**
     * Progress values are not used; the dialog only reflects the start and end of a download.
     */
    @Override
    public void onDownloadProgress(final String url, final int progress, final DownloadType type) {

    }

    /**
     * Stores the downloaded file name as the profile's small image. If the profile is null nothing
     * happens, and if the cast or lookup throws, the exception is printed and the profile is left
     * unchanged.
     */
    private void updateThumb(String filename) {
        Ln.d("fc_tmp", "EditProfileActivity.updateThumb() - %s", filename);
        try {
            final ViewContentEditProfile content = (ViewContentEditProfile) _view.getContent();
            final Profile profile = content.getData();
            if (profile != null) {
                profile.setSmalImage(filename);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a profile was present and its large image was set. It returns false
     * when getData yields null or when any step throws, and that result decides whether
     * onDownloadStatus saves.
     */
    private boolean updateImage(String filename) {
        boolean ret = false;
        Ln.d("fc_tmp", "EditProfileActivity.updateImage() - %s", filename);
        try {
            final ViewContentEditProfile content = (ViewContentEditProfile) _view.getContent();
            final Profile profile = content.getData();
            if (profile != null) {
                profile.setLargeImage(filename);
                ret = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }


    /**
     * Saves the profile copy taken from the content view through the service mediator. When the
     * update succeeds it asks the mediator to fetch the profile again. If the content view is
     * missing it returns false without contacting the mediator; otherwise it returns the
     * mediator's update result.
     */
    public boolean onSaveProfile() {
        Ln.d("fc_tmp", "EditProfileActivity.onSaveProfile()");
        boolean ret = true;
        final ViewContentEditProfile content = (ViewContentEditProfile) _view.getContent();
        if (content == null) {
            ret = false;
        } else {
            final Profile profile = content.getProfileCopy();
            ret = FriendCallerServiceMediator.instance().updateUserProfile(profile);
            Ln.d("fc_tmp", "EditProfileActivity.onSaveProfile() - %b / %s", ret, profile.toXml());
            if (ret) {
                FriendCallerServiceMediator.instance().retrieveProfile();
            }
        }
        return ret;
    }
}
