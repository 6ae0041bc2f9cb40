/*
 * Entry screen that connects the background service and then decides where the user goes. onCreate
 * may show a crash-report dialog, and onResume either routes at once when the mediator is already
 * connected or starts a thread that waits for that dialog, starts the service manager and calls
 * onConnected. onConnected tries a stored email/password login, then a saved Facebook session, and
 * otherwise shows the choice dialog, whose dismiss listener routes to login, registration,
 * Facebook connect or exit. The crash flag and its lock tie the UI thread to that connect thread,
 * and UI work started from the connect thread is posted through _handler.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.CrashHandler;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.globalcallpane.CallListenerForExitAfterCall;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.app.android.friendcaller.views.startup.ViewStartup;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.AppExtra;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.util.task.INegativeFinshMesageGetter;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class StartupActivity extends BaseActivity {

    private ViewStartup _content;
    private DialogChoiceStartup _dialogChoiceStartup;
    private final Object _choicedialogDismissLock = new Object();
    private final Object _handlePreviousCrashesLock = new Object();
    /**
     * Set on the UI thread while the crash-report dialog awaits an answer and read by the connect
     * thread started in onResume; waiting on it goes through _handlePreviousCrashesLock.
     */
    private boolean _isPreviousCrashShown = false;
    /**
     * Armed by a first back-key down event and consumed by the matching up event; see onKeyDown
     * and onKeyUp.
     */
    private boolean _isTrackingBackButton = false;

    /**
     * Created along with the activity on the main thread, so runnables posted to it run there; the
     * connect thread uses it for dialogs and toasts.
     */
    private final Handler _handler = new Handler();

    /**
     * While true, requests to show the choice dialog are dropped, but requests to hide it still go
     * through; the Facebook callbacks and the login task set it back to false.
     */
    private boolean _isFacebookLoginVisible = false;

    boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fc_tmp", "StartupActivity.onCreate()");
        // _sessionListener is an instance field initialised before onCreate runs, so it is
        // non-null here although declared further down; the registration on the shared manager is
        // cleared in onDestroy.
        FacebookManager.instance().setAuthListener(_sessionListener);

        // Runs before onResume, so the crash flag is already set when the connect thread checks
        // it.
        handlePreviousCrashes();

        _dialogChoiceStartup = new DialogChoiceStartup(this);
        // Cancelable, so the back key on this dialog reaches OnChoiceDialogCancelListener and
        // closes the app.
        _dialogChoiceStartup.setCancelable(true);
        _dialogChoiceStartup.setOnDismissListener(new OnChoiceDialogDismissListener());
        _dialogChoiceStartup.setOnCancelListener(new OnChoiceDialogCancelListener());
        _content = (ViewStartup) LayoutInflater.from(this).inflate(R.layout.view_startup, null);
        TextView labelVersion = (TextView) _content.findViewById(R.id.view_startup_label_version);
        labelVersion.setText(AppExtra.getVersionName(this));
        setContentView(_content);

    }

    /**
     * The flag is set before the dialog appears. Both buttons clear it and notifyAll in finally,
     * so the connect thread in waitForPreviousCrashLock resumes even if sending or deleting fails.
     * Cancelling the dialog (back key) clears it the same way and keeps the error files.
     */
    private synchronized void handlePreviousCrashes() {
        try {
            // With no error files nothing is shown and the flag stays false, so the connect thread
            // does not wait.
            if (CrashHandler.instance().isThereAnyErrorFile(this)) {
                _isPreviousCrashShown = true;
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                _isPreviousCrashShown = false;
                                synchronized (_handlePreviousCrashesLock) {
                                    _handlePreviousCrashesLock.notifyAll();
                                }
                            }
                        })
                        .setTitle("Send Error Log?")
                        .setMessage(
                                "Your last FriendCaller session crashed.\n\nWould you like to send the error report to the developer? You will be able to see the complete report before sending it out.")
                        .setPositiveButton("Yes",
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            CrashHandler.instance().CheckErrorAndSendMail(
                                                    StartupActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            _isPreviousCrashShown = false;
                                            synchronized (_handlePreviousCrashesLock) {
                                                _handlePreviousCrashesLock.notifyAll();
                                            }
                                        }

                                    }
                                })
                        .setNegativeButton("No",
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            CrashHandler.instance().deleteErrorFiles(
                                                    StartupActivity.this);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            _isPreviousCrashShown = false;
                                            synchronized (_handlePreviousCrashesLock) {
                                                _handlePreviousCrashesLock.notifyAll();
                                            }
                                        }
                                    }
                                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void onResume() {
    	Log.d("fc_tmp", "StartupActivity.onResume()");
        super.onResume();

        // Full wake lock with a timeout argument of 120 * 1000, a long value of 120000.
        WakeLockExtra.instance().acquireFull(120 * 1000l);

        // The loading state is shown only while the service is not yet connected.
        _content.setLoading(!isConnected());
        
   	 	Log.d("fc_tmp", String.format("*** is connected: %b", isConnected()));
        
        // When the mediator already reports a connection, no connect thread is started and
        // chooseAndStartActivity routes right away.
        if(FriendCallerServiceMediator.instance().isConnected()) {

        	chooseAndStartActivity();
        }
        else {
		    // Starting the service manager and logging in can block, so they run off the UI
		    // thread; if the crash dialog is up, the thread first waits for its answer, so
		    // reporting comes before login.
		    new Thread(new Runnable() {
	 			 @Override
	 			 public void run() {
	 				 if(_isPreviousCrashShown) {
	 					 waitForPreviousCrashLock();
	 				 }
	 				 FriendCallerServiceManager.instance().start();
	 				 StartupActivity.this.onConnected();
	 			 }
		     }).start();
        }
    }




    @Override
    protected void onPause() {

    	super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(_dialogChoiceStartup != null) {
            _dialogChoiceStartup.dismiss();
        }
        FacebookManager.instance().setAuthListener(null);
        super.onDestroy();
    }

    /**
     * Blocks until the crash dialog is answered or cancelled. An interrupt ends the wait early and
     * startup continues.
     */
    private void waitForPreviousCrashLock() {
        synchronized (_handlePreviousCrashesLock) {
            try {
                // Re-checked in a loop, so a wake-up that finds the flag still true keeps waiting.
                while (_isPreviousCrashShown) {
                    _handlePreviousCrashesLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its only caller here is the connect thread, after FriendCallerServiceManager.start()
     * returns.
     */
    public void onConnected() {

        CallListenerForExitAfterCall.instance().stop();

        boolean loginSuccess = loginIfPossible();

        // Order of attempts: stored email/password first, then a saved Facebook session, then the
        // choice dialog.
        if (loginSuccess) {
            startMainActivity();
        } else {
            if (checkExistingFacebookSession()) {
                doFacebookLogin();
            } else {
                _content.setLoading(false);
                showChoiceDialog();
            }
        }
    }

    /**
     * Returns true only after a successful login with stored credentials. Unless the
     * login-on-startup preference is true and both email and password are stored, it returns false
     * without trying. A failed attempt also returns false, after posting an invalid-data toast
     * through _handler, because this runs on the connect thread.
     */
    private boolean loginIfPossible() {
        String email = GlobalPrefs.instance().getString("key_login_email", null);
        String password = GlobalPrefs.instance().getString("key_login_password", null);
        Boolean loginOnStartup = GlobalPrefs.instance().getBoolean(getResources().getString(R.string.PrefLoginOnStartp), false);
        Log.d("fc_tmp", String.format("Startup login: %s / %s / %s", loginOnStartup, email, password != null ? "***" : null));

        if (!loginOnStartup || email == null || password == null)
            return false;

        int res = FriendCallerServiceManager.instance().login(StartupActivity.this, email, password);
        if (res == FriendCallerService.LOGIN_SUCCESS)
            return true;

        _handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = FriendCallerApp.getAppContext();
                Toast.makeText(context, context.getResources().getString(R.string.LoginInvalidData), Toast.LENGTH_LONG).show();
            }
        });
        return false;
    }

    /**
     * Used when the mediator is already connected on resume and, unlike startMainActivity, never
     * routes to StartGuideActivity. A share intent (ACTION_SEND) is forwarded to
     * SelectContactActivity with the share flag, and anything else opens MainActivity. When the
     * mediator is not initialized it shows the choice dialog, except while a login is in progress,
     * when it does nothing.
     */
    private void chooseAndStartActivity() {
    	Log.d("fc_tmp", "StartupActivity.chooseAndStartActivity()");
        if (FriendCallerServiceMediator.instance().isInitialized()) {
        	Intent intent;
    		final String action = getIntent().getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                intent = IntentExtra.createForwardIntent(this, SelectContactActivity.class, getIntent());
                intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeShareExternal", true);
            } else {
            	intent = new Intent(StartupActivity.this, MainActivity.class);
            }
            
            Ln.d("fc_tmp", "FORWARD BUNDLE - action: %s", getIntent().getAction());
            startActivity(intent);
            finish();
        } else {
            if (!FriendCallerServiceManager.instance().isLoginInProgress())
                showChoiceDialog();
        }
    }

    private synchronized void showChoiceDialog() {
        showChoiceDialog(true);

    }
    /**
     * Posts the show or dismiss to the UI thread, so callers on any thread may use it; if showing
     * or dismissing throws, the service is stopped through FriendCallerApp.stopService.
     */
    private synchronized void showChoiceDialog(final boolean show) {

        if(!_isFacebookLoginVisible || !show) {
            _handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (show) {
                            _dialogChoiceStartup.show();
                        } else {
                            _dialogChoiceStartup.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FriendCallerApp.stopService(StartupActivity.this);

                    }
                }
            });
        }

    }


    /**
     * Clearing the stored email and password means a later loginIfPossible call finds no
     * credentials and returns false. The saved token and expiry are loaded into the Facebook
     * object, with an expiry of 0 counted as absent. An invalid session starts authorization,
     * whose outcome reaches OnFbSessionListener through onActivityResult, while a valid one logs
     * in at once.
     */
    private void onFbConnectClicked() {

        GlobalPrefs.instance().putString("key_login_password", null);
        GlobalPrefs.instance().putString("key_login_email", null);

        String token = GlobalPrefs.instance().getString("key_facebook_token", null);
        long expires = GlobalPrefs.instance().getLong("key_facebook_token_expires", 0);

        if(token != null)
            FacebookManager.instance().getFacebook().setAccessToken(token);
        if(expires != 0)
            FacebookManager.instance().getFacebook().setAccessExpires(expires);



        if (!FacebookManager.instance().getFacebook().isSessionValid()) {
            FacebookManager.instance().authorize(this);
        } else {
            doFacebookLogin();
        }
    }

    /**
     * Same token loading as onFbConnectClicked, but it neither clears credentials nor starts
     * authorization; it only reports whether the restored session is valid.
     */
    private boolean checkExistingFacebookSession() {
        String token = GlobalPrefs.instance().getString("key_facebook_token", null);
        long expires = GlobalPrefs.instance().getLong("key_facebook_token_expires", 0);

        Ln.d("fc_tmp", "StartupActivity.checkExistingFacebookSession() - Token: %s, expires: %d", token, expires);

        if(token != null)
            FacebookManager.instance().getFacebook().setAccessToken(token);
        if(expires != 0)
            FacebookManager.instance().getFacebook().setAccessExpires(expires);

        return FacebookManager.instance().getFacebook().isSessionValid();

    }

    private void startLoginActivity() {
        ActivityExtra.startActivity(this, LoginActivity.class);
        finish();
    }

    private void startRegisterActivity() {
        ActivityExtra.startActivity(this, RegisterActivity.class);
        finish();
    }

    /**
     * The first back-key down event (repeat count 0) is consumed and arms tracking; repeats from a
     * held key, or any other key, disarm it and go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            _isTrackingBackButton = true;
        } else {
            _isTrackingBackButton = false;
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Closes the app only when this up event completes a tracked back press; after a long hold the
     * up event falls through to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && _isTrackingBackButton) {
            _isTrackingBackButton = false;
            FriendCallerApp.close(this);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Android also dismisses a cancelled dialog, so the dismiss listener runs after this one as
     * well.
     */
    private class OnChoiceDialogCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            FriendCallerApp.close(StartupActivity.this);
        }
    }

    private class OnChoiceDialogDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // This also runs when showChoiceDialog(false) dismisses the dialog in code, so it acts
            // on whatever getResult returns at that moment; the finally block notifies
            // _choicedialogDismissLock even when routing throws.
            try {
                if (_dialogChoiceStartup != null) {
                    DialogChoiceStartup.Result result = _dialogChoiceStartup.getResult();
                    switch (result) {
                        case Exit:
                            FriendCallerApp.close(StartupActivity.this);
                            break;
                        case ExistingUser:
                            Flurry.onEvent(FlurryEventType.StartupLoginClicked);
                            startLoginActivity();
                            break;
                        case NewUser:
                            Flurry.onEvent(FlurryEventType.StartupRegisterClicked);
                            startRegisterActivity();
                            break;
                        case FBConnect: {
                            Flurry.onEvent(FlurryEventType.StartupFacebookClicked);
                            onFbConnectClicked();
                            break;
                        }
                        default:
                            break;
                    }
                    _dialogChoiceStartup.resetResult();
                }
                else {
                    Log.d("error", "* * * Startup - OnChoiceDialogDismissListener: The dialog object is null.");
                }
            } finally {
                synchronized (_choicedialogDismissLock) {
                    _choicedialogDismissLock.notifyAll();
                }
            }
        }
    }


    /**
     * Routes after a successful login: a share intent goes to SelectContactActivity, and otherwise
     * StartGuideActivity opens until its onResume has stored key_startGuideShown as true, with
     * MainActivity from then on. Example: on the first login the flag defaults to false, so the
     * guide is shown.
     */
    private void startMainActivity() {
        Log.d("fc_tmp", "StartupActivity.startMainActivity()");
        Intent intent;
        boolean disableStartguide = PreferenceExtra.getBoolean(this, getString(R.string.key_startGuideShown), false);

        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            intent = IntentExtra.createForwardIntent(this, SelectContactActivity.class, getIntent());
            intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeShareExternal", true);
        } else {
            if(disableStartguide) {
                intent = new Intent(StartupActivity.this, MainActivity.class);
            }
            else {
                intent = new Intent(StartupActivity.this, StartGuideActivity.class);
            }
        }

        Log.d("fc_tmp", String.format("FORWARD BUNDLE - action: %s", getIntent().getAction()));
        startActivity(intent);
        finish();
    }

    private boolean isConnected() {
        return FriendCallerServiceMediator.instance().isConnected();
    }


    private final Facebook.DialogListener _sessionListener = new OnFbSessionListener();

    private class OnFbSessionListener implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            showChoiceDialog(false);
            doFacebookLogin();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            Log.d("facebook", "StartupActivity - onFacebookError");
            // Authorization failed or was cancelled: the flag is cleared first so the following
            // showChoiceDialog call is not dropped.
            _isFacebookLoginVisible = false;
            showChoiceDialog();
        }

        @Override
        public void onError(DialogError e) {
            Log.d("facebook", "StartupActivity - onError");
            _isFacebookLoginVisible = false;
            showChoiceDialog();
        }

        @Override
        public void onCancel() {
            Log.d("facebook", "StartupActivity - onCancel");
            _isFacebookLoginVisible = false;
            showChoiceDialog();
        }
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d("fc_tmp", "StartupActivity.onActiviyResult() - %d / %d", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so that authorization started by
        // FacebookManager.authorize(this) can complete and reach _sessionListener.
        FacebookManager.instance().authorizeCallback(requestCode, resultCode, data);
    }


    /**
     * Posting to _handler means the login task is always built on the UI thread, even when
     * onConnected calls this from the connect thread.
     */
    private void doFacebookLogin() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                internalDoFacebookLogin();
            }
        });
    }

    /**
     * Logs in with the Facebook access token inside a LongBlockingTask. Any response other than
     * LOGIN_SUCCESS makes run() return false, and getResultCode passes that response to the
     * negative-message getter.
     */
    private void internalDoFacebookLogin() {
        LongBlockingTask task = new LongBlockingTask(this, new IRunnableWithResult() {

            private int _response;

            @Override
            public boolean run() {
                boolean result = true;
                showChoiceDialog(false);
                _response = FriendCallerServiceManager.instance().login(StartupActivity.this,
                        FacebookManager.instance().getAccessToken(), false, true);
                // Cleared whatever the outcome, so the choice dialog can be shown again after a
                // failure.
                _isFacebookLoginVisible = false;

                if (_response != FriendCallerService.LOGIN_SUCCESS)
                    result = false;

                if (result) {
                    // Services are started only after a successful login.
                    FriendCallerServiceManager.instance().startServices(StartupActivity.this);
                }
                return result;
            }

            @Override
            public int getResultCode() {
                return _response;
            }
        }, null, getResources().getString(R.string.LoginInvalidData) );

        task.setNegativeFinshMessageGetter(new INegativeFinshMesageGetter() {

            @Override
            public String getNegativeFinishMessage(int resultCode) {

                String result = "";
                // Only the wrong email/password code maps to LoginInvalidData; sending failures
                // and every other code give LoginGeneralFailed.
                switch (resultCode) {
                    case FriendCallerService.ERROR_LOGIN_WRONG_EMAIL_PASSwORD:
                        result = getResources().getString(R.string.LoginInvalidData);
                        break;
                    case FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED:
                        result = getResources().getString(R.string.LoginGeneralFailed);
                        break;
                    default:
                        result = getResources().getString(R.string.LoginGeneralFailed);
                        break;
                }
                return result;
            }
        });

        task.showNegativeFinishMessageAsToast(true);
        // On success: turn off start at boot, remember the login and enable login on startup, then
        // route through startMainActivity.
        task.setPositiveRunnable(new Runnable() {
            @Override
            public void run() {
                GlobalPrefs.instance().putBoolean("key_start_at_bootup", false);
                GlobalPrefs.instance().putBoolean("key_login_remember", true);
                GlobalPrefs.instance().putBoolean(
                        StartupActivity.this.getString(R.string.PrefLoginOnStartp), true);
                StartupActivity.this.startMainActivity();
            }
        });
        // On failure the choice dialog is shown again so the user can pick another route.
        task.setNegativeRunnable(new Runnable() {
            @Override
            public void run() {
                StartupActivity.this.showChoiceDialog();
            }
        });
        task.run();
    }

}
