/*
 * Login form that validates email and password as they are typed, runs the service login as a
 * blocking task and, on success, stores the remember-me choice and moves on to the next activity.
 * Children are looked up and wired once in onFinishInflate, and everything else relies on those
 * fields. The base class reports overall validity through onValidation, which enables or disables
 * the login button. GlobalPrefs is shared between startup restore, post-login saving and cleanup,
 * under the email, password and remember keys.
 */
package com.belmevia.app.android.friendcaller.views.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.ForgotPasswordActivity;
import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.activities.RegisterActivity;
import com.belmevia.app.android.friendcaller.activities.StartGuideActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.MinLengthValidator;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.AppExtra;
import com.belmevia.lib.android.friendcaller.util.extra.EditTextExtra;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.INegativeFinshMesageGetter;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;

public class ViewContentLogin extends BaseContent {
    /*--------------------------------------------------------------------------------------------
    Private Data
     --------------------------------------------------------------------------------------------*/
    private LabeledTextBox  _editEmail;
    private LabeledTextBox _editPassword;
    private TextView _labelForgotPassword;
    private CheckBox _cbRememberLogin;
    private Button _buttonLogin;
    private final boolean _loginSuccess      = false;
    private TextView      _labelVersion;
    /*----------------------------------------------------------------------------------------------
   CTOR
   ----------------------------------------------------------------------------------------------*/
    public ViewContentLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation, because it looks up children by id. Password masking and input
     * types are set before the remembered data and validators are applied, so restored text lands
     * in fields that are already configured.
     */
    private void initChildren() {
        _editEmail = (LabeledTextBox) findViewById(R.id.content_login_edit_email);
        _editPassword = (LabeledTextBox) findViewById(R.id.content_login_edit_passwoard);
        _labelForgotPassword = (TextView) findViewById(R.id.content_login_label_forgot_password);
        _cbRememberLogin = (CheckBox) findViewById(R.id.content_login_cb_remember_password);
        _buttonLogin = (Button) findViewById(R.id.content_login_button_login);
        _labelVersion = (TextView) findViewById(R.id.content_login_label_version);
        if(_labelVersion != null) {
            _labelVersion.setText(AppExtra.getVersionName(getContext()));
        }

        assert(_editEmail != null);
        assert(_editPassword != null);
        assert(_labelForgotPassword != null);
        assert(_cbRememberLogin != null);
        assert(_buttonLogin != null);

        EditTextExtra.makePasswordField(_editPassword.getTextBox());
        initInputTypes();
        initRequiredControls();
        initActionListeners();
        loadRemberedData();
        initValidators();
    }

    private void initInputTypes() {
        _editEmail.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
    /*--- initListeners -----------------------------------------------------------------------*/
    private void initActionListeners() {
        assert (_buttonLogin != null);

        _labelForgotPassword.setOnClickListener(new OnForgotPasswordClickListener());
        _buttonLogin.setOnClickListener(new OnLoginClickListener());
        _editPassword.getTextBox().setOnEditorActionListener(new OnPasswordEditActionListener());
        _editEmail.getTextBox().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    _editEmail.getTextBox().setSelection(0, _editEmail.getText().length());
                }
            }
        });
    }

    /**
     * Email must pass EmailValidator and password needs at least 6 characters: "12345" is
     * rejected, "123456" passes. Each validator carries its localized hint string.
     */
    private void initValidators() {
        String wrongEmailHint = getResources().getString(R.string.InvalidHintEmail);
        IValidator emailValidator = new EmailValidator(wrongEmailHint);
        _editEmail.setOnTextChangeValidator(emailValidator, true);

        String invalidPasswordHint = getResources().getString(R.string.InvalidHintMinLength6);
        IValidator passwordValidator = new MinLengthValidator(invalidPasswordHint, 6);
        _editPassword.setOnTextChangeValidator(passwordValidator, true);
    }

    private void initRequiredControls() {
        addRequiredControl(_editEmail);
        addRequiredControl(_editPassword);
    }

    /**
     * Children are wired before BaseContent's own finish-inflate handling runs, so the required
     * controls and validators are already registered when the base class proceeds.
     */
    @Override
    protected void onFinishInflate() {
        initChildren();
        super.onFinishInflate();
    }

    /**
     * Called with the form's overall validity, which ties the login button's enabled state to the
     * validators and required controls.
     */
    @Override
    protected void onValidation(boolean isValid) {
        _buttonLogin.setEnabled(isValid);
    }

    public String getEmail() {
        return _editEmail.getText();
    }

    public EditText getEmailView() {
        return _editEmail.getTextBox();
    }

    public EditText getPasswordView() {
        return _editPassword.getTextBox();
    }

    public void selectEmail() {
        if(_editEmail != null) {
            _editEmail.getTextBox().selectAll();
        }
    }

    public void focusPassword() {
        if(_editPassword != null) {
            _editPassword.getTextBox().requestFocus();
        }
    }

    /**
     * These setters do nothing while the field is still null, that is, before onFinishInflate has
     * run.
     */
    public void setEmail(String email) {
        if(_editEmail != null)
            _editEmail.setText(email);
    }

    public String getPassword() {
        return _editPassword.getText();
    }

    public void setPassword(String password) {
        if(_editPassword != null)
            _editPassword.setText(password);
    }

    /**
     * The flag under key_startGuideShown picks the target: true leads to MainActivity, and false
     * or missing leads to StartGuideActivity. The forward intent is built from the hosting
     * activity's intent, so the view must live in an Activity or the cast fails. Finishing the
     * login activity removes it from the back stack.
     */
    private void startMainActivity() {
        boolean disableStartguide = PreferenceExtra.getBoolean(getContext(), getContext().getString(R.string.key_startGuideShown), false);
        Class activityClass = disableStartguide ? MainActivity.class : StartGuideActivity.class;
        Intent intent = IntentExtra.createForwardIntent(getContext(), activityClass, ((Activity) getContext()).getIntent());
        getContext().startActivity(intent);
        Activity thisActivity = (Activity) getContext();
        GlobalPrefs.instance().putBoolean("key_disable_startguide", true);
        thisActivity.finish();
    }

    /**
     * Started for a result with request code 1, so the hosting activity receives the registration
     * outcome.
     */
    public void startRegisterActivity() {
        Intent intent = new Intent(getContext(), RegisterActivity.class);
        ((Activity) getContext()).startActivityForResult(intent, 1);
    }

    public void login() {
        login(null);
    }

    /**
     * When offline, only a toast is shown and no task runs. Otherwise the service login runs
     * inside a LongBlockingTask. Success runs the positive runnable, and failure shows a toast
     * chosen from the result code.
     */
    public void login(final String pictureFromRegistration) {
        if (!ConnectivityHandler.instance().isConnected()) {
            Toast.makeText(getContext(), getContext().getString(R.string.MessageYouAreOffline), Toast.LENGTH_LONG).show();
        } else {
            IRunnableWithResult runIt = new IRunnableWithResult() {
                // Holds the service's response so getResultCode can pass it to the failure-message
                // getter after run returns.
                private int _response;

                @Override
                public boolean run() {
                    _response = FriendCallerServiceManager.instance()
                            .login(getContext(), _editEmail.getText(), _editPassword.getText());

                    // 0 means a successful login
                    boolean result = (_response == FriendCallerService.LOGIN_SUCCESS);

                    // The picture is uploaded only after a successful login and only for a
                    // non-empty path. Its exceptions are swallowed, so a failed upload still
                    // counts as a successful login.
                    if(result && !StringExtra.isNullOrEmpty(pictureFromRegistration)) {
                        uploadPictureFromRegistration(pictureFromRegistration);
                    }

                    return result;
                }

                @Override
                public int getResultCode() {
                    return _response;
                }
            };

            LongBlockingTask task = new LongBlockingTask(getContext(), runIt, null,
                    getResources().getString(R.string.LoginInvalidData));

            // A wrong email or password maps to LoginInvalidData. A sending failure, and any other
            // code, maps to the general failure message.
            task.setNegativeFinshMessageGetter(new INegativeFinshMesageGetter() {
                @Override
                public String getNegativeFinishMessage(int resultCode) {
                    String message;
                    switch (resultCode) {
                        case FriendCallerService.ERROR_LOGIN_WRONG_EMAIL_PASSwORD:
                            message = getResources().getString(R.string.LoginInvalidData);
                            break;
                        case FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED:
                            message= getResources().getString(R.string.LoginGeneralFailed);
                            break;
                        default:
                            message = getResources().getString(R.string.LoginGeneralFailed);
                            break;
                    }
                    return message;
                }
            });
            task.showNegativeFinishMessageAsToast(true);
            // Remember-me is saved before startMainActivity, because that call finishes this
            // activity.
            task.setPositiveRunnable(new Runnable() {
                @Override
                public void run() {
                    handleRememberLogin();
                    startMainActivity();
                }
            });
            task.run();
        }
    }

    /**
     * Moves the temporary picture into the profile folder, and a null result stops with a warning.
     * The upload sends the moved file's own name and path, keyed by the profile id, to the
     * user-image bucket, with UploadUserPictureListener handling the result. outFile only feeds
     * the debug log.
     */
    protected void uploadPictureFromRegistration(String pictureFromRegistration) {
        try {
            String destFilename = MediaExtra.movePictureToProfileFolder(pictureFromRegistration);
            if(destFilename == null) {
                Ln.w("fc_error", "* * * Warning: uploadPictureFromRegistration() - Unable to move temporary picture file to destination. File: %s", pictureFromRegistration);
            } else {
                File destFile = new File(destFilename);
                String id = Providers.getProfileProvider().getData().getId();
                String filename = id + ".png";

                File outFile = MediaExtra.getProfileMediaFile(id, filename);

                Ln.d("fc_tmp", "uploadPictureFromRegistration() - id: %s, path: %s", id, outFile.getAbsolutePath());
                RichMessagingManager.instance().sendUserPicture(id, destFile.getName(), destFile.getAbsolutePath(), AwsBucket.UserImage,
                        new UploadUserPictureListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The email is always stored. A checked box also stores the password and both remember flags,
     * while an unchecked box clears those but keeps the email. Any exception clears them as well.
     */
    private void handleRememberLogin() {
        try {
            GlobalPrefs.instance().putString("key_login_email", getEmail());
            if (_cbRememberLogin.isChecked()) {
                GlobalPrefs.instance().putString("key_login_password", getPassword());
                GlobalPrefs.instance().putBoolean("key_login_remember", true);
                GlobalPrefs.instance().putBoolean(getResources().getString(R.string.PrefLoginOnStartp), true);
            } else {
                removeAllLoginPrefs();
            }
        } catch (Exception e) {
            removeAllLoginPrefs();
            e.printStackTrace();
        }
    }

    /**
     * Restores email, password and the checkbox only when the PrefLoginOnStartp flag is true;
     * key_login_remember is not read here. On an exception the login prefs are cleared and false
     * is returned.
     */
    private boolean loadRemberedData() {
        boolean loaded = false;
        try {
            String remberedEmail = GlobalPrefs.instance().getString("key_login_email", null);
            String remberedPassword = GlobalPrefs.instance().getString("key_login_password", null);
            boolean remeberedRemember = GlobalPrefs.instance().getBoolean(getResources().getString(R.string.PrefLoginOnStartp), false);
            if (remeberedRemember) {
                _editEmail.setText(remberedEmail);
                _editPassword.setText(remberedPassword);
                _cbRememberLogin.setChecked(remeberedRemember);
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            removeAllLoginPrefs();
        }
        return loaded;
    }
    /*---  private methods --------------------------------------------------------------------*/

    private void handleForgotPassword() {
        // The current email text is handed to ForgotPasswordActivity so it can prefill it.
        ActivityExtra.startActivity(getContext(), ForgotPasswordActivity.class, _editEmail.getText());
    }

    /**
     * Leaves key_login_email in place, so a remembered email outlives an unchecked box or an
     * error.
     */
    private void removeAllLoginPrefs() {
        GlobalPrefs.instance().remove("key_login_password");
        GlobalPrefs.instance().remove("key_login_remember");
        GlobalPrefs.instance().remove(getResources().getString(R.string.PrefLoginOnStartp));
    }

    /*--- Listener --------------------------------------------------------------------------------------*/

    private class OnForgotPasswordClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            handleForgotPassword();
        }
    }

    private class OnLoginClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            login();
        }
    }

    private class OnPasswordKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = true;

            Ln.d("fc_tmp", "OnPasswordKeyListener - keyCode: %d", keyCode);
            if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)
                    && _editEmail.isValid() && _editPassword.isValid()) {
                login();
            } else {
                handled = false;
            }

            return handled;
        }
    }

    private class OnPasswordEditActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Ln.d("fc_tmp", "OnPasswordEditActionListener - actionId: %d, event: %s", actionId, event);
            if(isValid()) {
                login();
            }
            return true;
        }
    }

}
