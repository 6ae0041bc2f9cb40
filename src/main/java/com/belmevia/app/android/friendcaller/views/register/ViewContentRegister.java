/*
 * Runs the registration form: first and last name, a read-only country field, e-mail, two password
 * boxes, a picture and a terms checkbox. After inflation, onFinishInflate looks up the children,
 * seeds the country from the device, and attaches the input types, listeners and validators. The
 * inherited BaseContent validation then reaches onValidation, which enables the header's right
 * button only when BaseContent.isValid agrees, the terms are checked and no e-mail check is
 * pending. Each e-mail keystroke sets _forceInvalidInput, which keeps the button disabled until
 * the server-side non-existing-user check reports back and clears it. getRegistrationData collects
 * the trimmed values for the owning view to submit.
 */
package com.belmevia.app.android.friendcaller.views.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.RegisterActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogUserPictureChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidC2CallConnection;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.EqualAndNotEmptyValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidationListener;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.MinLengthValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.NonExistingUserValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResultType;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.CountryCodeProvider;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.EditTextExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

public class ViewContentRegister extends BaseContent {
	
	private LabeledTextBox _editFirstName;
	private LabeledTextBox _editLastName;
	/**
	 * A LabeledTextBox rather than a Spinner: initChildren makes its text box non-editable, and a
	 * click on it opens the country dialog.
	 */
	private LabeledTextBox _spinnerCountry;
	private LabeledTextBox _editEmail;
	private LabeledTextBox _editPassword1; 
	private LabeledTextBox _editPassword2;
	private ImageView _imagePicture;
	private ImageView _imagePictureOverlay;
	private CheckBox _acceptTerms;
	private TextView _termsLink;
	
	private CountryAdapter _countryAdapter;
	
	private IValidator _nonExistingUserValidator;
	/**
	 * Compares the two password boxes; it is kept in a field because both password watchers rerun
	 * it on every keystroke.
	 */
	private IValidator _retypePasswardValidator;
	
	/**
	 * Country last chosen, seeded by initCountry and replaced by a dialog selection; getCountry
	 * exposes it, while getRegistrationData sends the displayed name instead.
	 */
	private Country _country;
	/**
	 * Raised on each e-mail keystroke and cleared only when the server check answers, so the
	 * register button cannot be enabled for an address that has not been checked.
	 */
	private boolean _forceInvalidInput = false;
	
	public ViewContentRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren(){
		_editFirstName = (LabeledTextBox)findViewById(R.id.content_register_edit_firstname);
		_editLastName = (LabeledTextBox)findViewById(R.id.content_register_edit_lastname);
		_spinnerCountry = (LabeledTextBox)findViewById(R.id.content_register_spinner_country);
		_editEmail = (LabeledTextBox)findViewById(R.id.content_register_edit_email);
		_editPassword1 =(LabeledTextBox) findViewById(R.id.content_register_edit_password1);
		_editPassword2 = (LabeledTextBox)findViewById(R.id.content_register_edit_password2);
		_imagePicture = (ImageView)findViewById(R.id.content_register_picture);
		_imagePictureOverlay = (ImageView)findViewById(R.id.content_register_picture_overlay);
		_acceptTerms = (CheckBox)findViewById(R.id.content_register_checkbox_acceptTerms);
		_termsLink = (TextView)findViewById(R.id.content_register_termsLink);
		
		// The field only displays the chosen country: with no focus and no key listener the
		// keyboard cannot edit it, and a tap goes to the click listener set in
		// initActionListeners.
		_spinnerCountry.getTextBox().setFocusable(false);
		_spinnerCountry.getTextBox().setFocusableInTouchMode(false);
		_spinnerCountry.getTextBox().setKeyListener(null);
		
		// Runs outside the try block below, so an exception here is not caught by it.
		initCountry();
		
		assert(_editFirstName!=null);
		assert(_editLastName!=null);
		assert(_spinnerCountry!=null);
		assert(_editEmail!=null);
		assert(_editPassword1!=null);
		assert(_editPassword2!=null);
		assert(_acceptTerms!=null);
		
		// Order matters because each step relies on the children found above; if a step throws,
		// the exception is printed and the remaining steps are not run.
		try{
			initInputTypes();
			initActionListeners();
			initValidators();
			initRequiredControls();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void initInputTypes(){
		_editFirstName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editLastName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editEmail.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		EditTextExtra.makePasswordField(_editPassword1.getTextBox());
		EditTextExtra.makePasswordField(_editPassword2.getTextBox());
	}
	
	private void initCountry(){
		// Receives, through the Out holder, how the default country was determined; the value is
		// used only in the log line.
		Out<DeviceExtra.LocationType> type = new Out<DeviceExtra.LocationType>();
		_country = DeviceExtra.getDefaultCountry(getContext(), type);
		if(_country == null){
			// Fallback when the device yields no country: take CountryCodeProvider's entry for the
			// argument 1 before _country is dereferenced below.
			_country = CountryCodeProvider.instance().getCountry(getContext(), 1);
		}
		Ln.d("fc_tmp", "Register::initCountry: %s/%d/%s by %s", _country.getName(), _country.getCode(), _country.getIso2(), type.value);
		_spinnerCountry.getTextBox().setText(_country.getName());
	}
	
	/**
	 * The country field and the terms checkbox are not registered here; the checkbox is enforced
	 * by the isValid override instead.
	 */
	private void initRequiredControls(){
		addRequiredControl(_editFirstName);
		addRequiredControl(_editLastName);
		addRequiredControl(_editPassword1);
		addRequiredControl(_editPassword2);
		addRequiredControl(_editEmail);
	}
	
	private void initValidators(){
		String firstNameInvalidHint = getResources().getString(R.string.InvalidHintEnterFirstName);
		// Names need at least one character and the first password at least six, checked as the
		// text changes.
		_editFirstName.setOnTextChangeValidator(
				new MinLengthValidator(firstNameInvalidHint, 1, true), true);
		
		String lastNameInvalidHint = getResources().getString(R.string.InvalidHintEnterLastName);
		_editLastName.setOnTextChangeValidator(
				new MinLengthValidator(lastNameInvalidHint, 1, true), true);
		
		String password1InvalidHint = getResources().getString(R.string.InvalidHintMinLength6);
		_editPassword1.setOnTextChangeValidator(
				new MinLengthValidator(password1InvalidHint, 6), true);
		
		String password2InvalidHint = getResources().getString(R.string.InvalidHintMismatch);
		_retypePasswardValidator = new EqualAndNotEmptyValidator(password2InvalidHint);
		// Run once right away so the retype box carries a result before any keystroke.
		validateRetypePassword();
		
		String invalidEmailHint = getResources().getString(R.string.InvalidHintEmail);
		_editEmail.setOnTextChangeValidator(
				new EmailValidator(invalidEmailHint), true);
		
		String userAlreadyExistsHint = getResources().getString(R.string.InvalidHintUserDoesAlreadyExist);
		String badConnectionHint = getResources().getString(R.string.InvalidHintConnectionProblem);
		// The commit check queries the server through a new AndroidC2CallConnection and reports to
		// OnNonExistingUserValidationListener, which applies the result and clears
		// _forceInvalidInput.
		_editEmail.setOnCommitValidator(
				new NonExistingUserValidator(userAlreadyExistsHint, badConnectionHint, new AndroidC2CallConnection(SipMediator.getConnectionURL()), new OnNonExistingUserValidationListener()), false);
	}
	
	private void initActionListeners(){
		// Both password boxes get a watcher, so editing either one rechecks the match; with
		// "secret1" and "secret" the retype box stays invalid until the two agree.
		_editPassword1.getTextBox().addTextChangedListener(
				new OnRetypePasswordTextChangeListener());
		
		_editPassword2.getTextBox().addTextChangedListener(
				new OnRetypePasswordTextChangeListener());
		_editPassword2.getTextBox().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor's default action handling continue after focus
				// has moved to the checkbox.
				_acceptTerms.requestFocus();
				return false;
			}
		});
		
		_acceptTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Toggling only on ACTION_DOWN means one key press flips the box once rather than
				// on both down and up; returning true consumes the event.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					_acceptTerms.setChecked(!_acceptTerms.isChecked());
				}
				return true;
			}
		});
		
		_imagePicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPictureClicked();
			}
		});
		
		_acceptTerms.setOnCheckedChangeListener(new OnAccaptTermsCheckChangeListener());
		
		_editEmail.getTextBox().addTextChangedListener(new OnEmailChangedListener());
		
		_spinnerCountry.getTextBox().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCountryClicked();
			}
		});
		
		initAcceptTermsLinkOnClickListener();
	}
	
	private void initAcceptTermsLinkOnClickListener(){
		assert(_termsLink!=null);
		_termsLink.setOnClickListener(new OnTermsLinkClickListener());
	}

	@Override
	protected void onFinishInflate() {
		// initChildren runs before super.onFinishInflate, so the fields and validators are in
		// place by the time the base class handles the finished inflation.
		initChildren();
		super.onFinishInflate();
	}
	
	public Country getCountry(){
		return _country;
	}
	
	public RegistrationData getRegistrationData(){
		// Sends the displayed country name, not the code held by _country.
		String country = _spinnerCountry.getText();
		// Stays empty if reading the device id throws, so the registration data can still be
		// built.
		String deviceId = "";
		try{
			deviceId = DeviceExtra.getDeviceId(getContext());
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Names and e-mail are trimmed, but the password is sent exactly as typed, so leading or
		// trailing spaces count.
		return new RegistrationData(
				false,
				_editFirstName.getText().trim(),
				_editLastName.getText().trim(),
				country,
				_editEmail.getText().trim(),
				_editPassword1.getText(),
				deviceId);
	}
	
	private void validateRetypePassword(){
		// Guards against a password watcher firing before initValidators has created the
		// validator, since initActionListeners runs first.
		if(_retypePasswardValidator == null){
			assert(false);
			return;
		}
		
		// Passes the first password as the expected value and the retyped one as the value under
		// test; the result is shown on the retype box.
		_editPassword2.validate(_retypePasswardValidator, _editPassword1.getText(), _editPassword2.getText());
	}
	
	private void onCountryClicked(){
		final DialogCountrySelection dlg = new DialogCountrySelection(getContext(), false, false);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read on dismiss, so a cancelled dialog (null selection) keeps the previous
				// country.
				Country selection = dlg.getSelection();
				if(selection!=null){
					_country = selection;
					_spinnerCountry.setText(_country.getName());
				}
			}
		});
		dlg.show();
	}
	
	@Override
	protected boolean isValid() {
		// Requires the checked terms box in addition to the base rules; a null checkbox counts as
		// invalid.
		return _acceptTerms != null && super.isValid() && _acceptTerms.isChecked();
	}
	
	@Override
	protected void onValidation(boolean isValid) {
		// Ignores the isValid argument and recomputes it; while _forceInvalidInput is true the
		// button stays disabled even if every field passes.
		boolean enable = !_forceInvalidInput && isValid() ? true : false;
		enableRegisterButton(enable);
	}
	
	public String getEmail(){
		return _editEmail != null ? _editEmail.getText() : null; 
	}
	
	public void setEmail(String email){
		if(_editEmail != null)
			_editEmail.setText(email);
	}
	
	public String getPassword(){
		return _editPassword1 == null ? null : _editPassword1.getText();
	}
	
	public ImageView getPicture(){
		return _imagePicture;
	}
	
	public ImageView getPictureOverlay(){
		return _imagePictureOverlay;
	}
	
	public String getFirstname(){
		return _editFirstName != null ? _editFirstName.getText() : null;
	}

	public void setFirstname(String value){
		if(_editFirstName != null)
			_editFirstName.setText(value);
	}
	
	public String getLastname(){
		return _editFirstName != null ? _editLastName.getText() : null;
	}

	public void setLastname(String value){
		if(_editLastName != null)
			_editLastName.setText(value);
	}
	
	public boolean acceptTerms(){
		return _acceptTerms != null ? _acceptTerms.isChecked() : false;
	}
	
	public void setAcceptTerms(boolean value){
		if(_acceptTerms != null)
			_acceptTerms.setChecked(value);
	}
	
	private class OnEmailChangedListener implements TextWatcher{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit makes the earlier server check stale, so the flag is raised and the button
			// is disabled at once.
			_forceInvalidInput = true;
			onValidation(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	private class OnRetypePasswordTextChangeListener implements TextWatcher{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateRetypePassword();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	private class OnTermsLinkClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The target comes from the link's URLSpan; the first span's URL is opened by whatever
			// app handles ACTION_VIEW.
			URLSpan[] urls = _termsLink.getUrls();
			assert(urls.length==1);
			URLSpan urlToUse = urls[0];
			Uri uri = Uri.parse(urlToUse.getURL());
			getContext().startActivity( new Intent(Intent.ACTION_VIEW,uri));
		}
		
	}
	
	private class OnAccaptTermsCheckChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The icon is looked up on every change; when it is present it is hidden while checked
			// and shown with the invalid image while unchecked.
			ImageView validIcon = (ImageView)findViewById(R.id.content_register_icon_terms_validation);
			if(validIcon != null){
				validIcon.setImageResource(isChecked ? R.drawable.std_validation_icon_valid : R.drawable.std_validation_icon_invalid);
				if(isChecked){
					validIcon.setVisibility(View.GONE);			
				}
				else{
					validIcon.setVisibility(View.VISIBLE);
				}
			}
			// Reruns the button logic, since checking the terms may be the last missing condition.
			onValidation(isValid());
		}
		
	}
	
	private void enableRegisterButton(boolean enable){
		BaseView baseView = getBaseView();
		if(getBaseView() != null){
			// Toggles the header's right button, which ViewRegister uses to submit the form.
			baseView.getHeader().getButtonRight().setEnabled(enable);
			getBaseView().getHeader().requestLayout();
		}
	}
	
	/**
	 * Called from outside once the form has been filled in, so that focus can land on the first
	 * empty field.
	 */
	public void onExternalInitDone() {
		initFocus();
	}
	
	private void onPictureClicked() {
		// The cast means this content must be hosted by a RegisterActivity; the file name is the
		// temporary picture target handed to the dialog.
		DialogUserPictureChoiceHandler.startNewDialog((RegisterActivity)getContext(), ".friendcaller_tmp_picture.png");	
	}
	
	private void initFocus(){
		// Focus goes to the first empty field in the order e-mail, first name, last name; if all
		// three are filled it goes to the first password box.
		if(StringExtra.isNullOrEmpty(_editEmail.getText()))
			_editEmail.getTextBox().requestFocus();
		else if(StringExtra.isNullOrEmpty(_editFirstName.getText()))
			_editFirstName.getTextBox().requestFocus();
		else if(StringExtra.isNullOrEmpty(_editLastName.getText()))
			_editLastName.getTextBox().requestFocus();
		else
			_editPassword1.getTextBox().requestFocus();
	}
	
	private class OnNonExistingUserValidationListener implements IValidationListener{

		@Override
		public void onValidated(IValidator validator, ValidationResult result) {
			// Offline failures are handled separately; otherwise the server result replaces the
			// e-mail box's state, and the flag is cleared so the button can be enabled again.
			if(!handleOffline(validator, result)){
				_forceInvalidInput = false;	
				_editEmail.injectValidationResult(validator, result, true);
				_editEmail.showInvalidHint(result.isInvalid(), true);
				checkValidity();
			}
		}
		
		/**
		 * Returns true only when the check failed, the device is offline and
		 * ConnectionGuard.handleMustBeOnline returns true; in that case the e-mail box shows the
		 * offline message instead of the server hint. Every other case returns false, so
		 * onValidated applies the real result.
		 */
		private boolean handleOffline(IValidator validator, ValidationResult result){
			Ln.d("fc_tmp", "handleOffline()");
			if(result.isInvalid()){
				Ln.d("fc_tmp", "handleOffline() - result is invalid");
				if(!ConnectivityHandler.instance().isConnected()){
					Ln.d("fc_tmp", "handleOffline() - user is offline");
					if(ConnectionGuard.handleMustBeOnline(getContext())){
						_forceInvalidInput = false;	
						_editEmail.injectValidationResult(validator, new ValidationResult(ValidationResultType.Invalid, getResources().getString(R.string.MessageYouAreOffline)), true);
						_editEmail.showInvalidHint(true, true);
						checkValidity();
						return true;
					}
				}
			}
			
			return false;
		}
	}
}
