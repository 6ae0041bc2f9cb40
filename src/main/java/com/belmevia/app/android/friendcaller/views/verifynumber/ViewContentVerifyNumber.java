/*
 * Lets the user enter their phone number and then the PIN code sent to it, and marks the number as
 * verified when the code matches. Each edit of the code field hashes the input and compares it
 * with the hash saved by VerifyNumberHandler. A match updates the profile and starts a blocking
 * task that pushes it to the service. Repeated full-length wrong codes at some point clear the
 * saved data. setNumber or refreshNumber must run before getNumber, because the number input
 * handler is created there.
 */
package com.belmevia.app.android.friendcaller.views.verifynumber;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.verifynumber.VerifyNumberHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.PhoneNumberInputHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.inputvalidation.EqualAndNotEmptyValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ViewContentVerifyNumber extends BaseContent {

	private EditText _editNumber;
	private TextView _labelNumberInfo, _labelEnterCodeText;
	private Button _buttonBrowseAreas;
	private View _viewPinCodeInfo;
	private LabeledTextBox _editCode;
	private PhoneNumberInputHandler _phoneNumberInputHandler;
	/**
	 * Given to each PhoneNumberInputHandler that setNumber creates.
	 */
	private Handler _handler = new Handler();
	private OnInputFocusChanged _inputFocusChangedListener = new OnInputFocusChanged();
	/**
	 * Stays null if MD5 is unavailable, and then getMd5Code returns an empty string.
	 */
	private MessageDigest _md5;
	/**
	 * Set only through setNumberOfSMS and used to fill the code hint text.
	 */
	private String _ownNumber;
	
	// Validators
	private IValidator _codeValidator;
	
	public ViewContentVerifyNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	private void initChildren() {
		_editNumber = (EditText) findViewById(R.id.view_verifynumber_edit_number);
		_labelNumberInfo = (TextView) findViewById(R.id.view_verifynumber_number_info);
		_buttonBrowseAreas = (Button) findViewById(R.id.view_verifynumber_button_info_search);

		_viewPinCodeInfo = findViewById(R.id.view_verifynumber_item_info_code);
		_editCode = (LabeledTextBox)findViewById(R.id.view_verifynumber_edit_code);
		_labelEnterCodeText = (TextView)findViewById(R.id.verifynumber_text_info_code);
		
		// The code input is right-aligned and, through initInputTypes, gets a phone keypad.
		_editCode.getTextBox().setGravity(Gravity.RIGHT);
		
		initActionListeners();
		initValidators();
		initInputTypes();

		
	}

	private void initInputTypes() {
		_editCode.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
		
	}

	private void initActionListeners() {
		_editCode.getTextBox().addTextChangedListener(new OnEditCodeTextChanged());
		// One shared listener for both fields, so focus on either one updates the send button
		// state.
		_editCode.getTextBox().setOnFocusChangeListener(_inputFocusChangedListener);
		_editNumber.setOnFocusChangeListener(_inputFocusChangedListener);
	}

	private void initValidators() {
		final String wrongCodeHint = getResources().getString(R.string.invalid_hint_wrong_code);
		_codeValidator = new EqualAndNotEmptyValidator(wrongCodeHint);
	}
	
	/**
	 * Hides and clears the code field and drops the saved verification data, so any old code stops
	 * matching.
	 */
	public void resetCodeInput() {
		showPinCodeInput(false);
		VerifyNumberHandler.instance().clearSavedData(getContext());
	}

	public String getNumber() {
		return _phoneNumberInputHandler.getE164Number();
	}
	
	/**
	 * Creates a new PhoneNumberInputHandler on every call; getNumber depends on it and reads its
	 * E.164 form.
	 */
	public void setNumber(String number) {
		String s = StringExtra.toNiceString(number);
		_editNumber.setText(s);
		_phoneNumberInputHandler = new PhoneNumberInputHandler(_editNumber, _labelNumberInfo, _buttonBrowseAreas, _handler);
		_phoneNumberInputHandler.update(true);
		
	}
	
	public void refreshNumber() {
		String number = null;
		
		// A number saved earlier takes precedence, and the device's own number is used only when
		// none is stored.
		number = PreferenceExtra.getString(getContext(), R.string.key_verifynumber_saved_number, null);
		
		if(StringExtra.isNullOrEmpty(number)) {
		
			number = DeviceExtra.getPhoneNumber(getContext());
		}
		
		setNumber(number);
	}
	
	public void setNumberOfSMS(String number) {
		// A null number leaves both the stored number and the hint text unchanged.
		if(number != null) {
			_ownNumber = number;
			String text = getContext().getString(R.string.verifynumber_info_code_text);
			// Fills the literal "%s" placeholder in the resource text with the number.
			text = text.replace("%s", _ownNumber);
			_labelEnterCodeText.setText(text);
		}
	}
	

	public void showPinCodeInput(boolean show) {
		int flag = show ? View.VISIBLE : View.GONE;
		_viewPinCodeInfo.setVisibility(flag);
		_editCode.setVisibility(flag);
		if(!show) _editCode.setText("");
	}

	
	private void handleSendCodeButtonState() {
		// Runs only when a field gains focus, so the header's right button is enabled while the
		// number field has focus and disabled once the code field takes it.
		getBaseView().getHeader().getButtonRight().setEnabled(_editNumber.hasFocus());
	}

	public LabeledTextBox getEditCode() {
		return _editCode;
	}
	
	/**
	 * Runs on every text change of the code field and does nothing until verification data has
	 * been saved.
	 */
	private void validateCode() {
		if(_codeValidator == null) {
			assert(false);
			return;
		}
		
		VerifyNumberHandler.VerificationData verificationData = VerifyNumberHandler.instance().getVerificationData(getContext());
		
		if(verificationData != null) {
			
			final String md5Code = getMd5Code();
			final String savedCode = verificationData.md5Code;
			final String number = verificationData.number;
			Ln.d("fc_tmp", "Verify number code");
			
			// Compares the MD5 hex of the typed code with the saved hash, so the plain code is
			// never compared.
			_editCode.validate(_codeValidator, savedCode, md5Code);
			
			checkValidity();
			
			if(_editCode.isValid()) {
				
				onNumberVerified(number);
				
			}
			else if(_editCode.getText().length() == VerifyNumberHandler.CODE_LENGTH && !_editCode.isValid()) {
				// Counts a failure only when the input has full code length, so partly typed codes
				// are not counted.
				int failedAttempts = VerifyNumberHandler.instance().incWrongCodeCount(getContext());

				Ln.d("fc_tmp", "* * * Warning - Entered wrong code: %d", failedAttempts);
				
				// From the fifth counted failure on, the saved data is cleared and a new code has
				// to be requested.
				if(failedAttempts >= 5) {
					resetCodeInput();

					Toast toast = Toast.makeText(getContext(), R.string.verifynumber_message_denied_by_failed_attempts, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

		}
	}
	
	/**
	 * Clears the code input first, so the saved data is gone before the profile changes.
	 */
	private void onNumberVerified(String number) {
		resetCodeInput();
		
		final Profile profile = Providers.getProfileProvider().getData();
		profile.setOwnNumber(number);
		profile.setOwnNumberVerified(true);
		
		// Lets listeners of the profile provider know the data was changed outside the provider.
		Providers.getProfileProvider().notifyExternalChange();
		
		Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.verifynumber_message_success), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		
		
		// start update operations
		LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {
			
			@Override
			public boolean run() {
				return FriendCallerServiceMediator.instance().updateUserProfile(profile);
			}
			
			@Override
			public int getResultCode() {
				return 0;
			}
		}, null, getContext().getString(R.string.GeneralError));
		
		// Finishes the hosting activity after a successful upload; the context must be an
		// Activity.
		task.setPositiveRunnable(new Runnable() {
			
			@Override
			public void run() {
				((Activity)getContext()).finish();				
			}
		});
		// Passes 2000 to the task as its dialog delay.
		task.setDialogDelay(2000);
		task.run();
	}
	private String getMd5Code() {
		if (_md5 != null ) {
			final String code = _editCode.getText();
			// Resets first so state from an earlier digest cannot mix into this hash.
			_md5.reset();
			// Uses the platform default charset, and the digest is returned as a hex string.
			_md5.update(code.getBytes());
			byte[] digest = _md5.digest();
			return StringExtra.toHexString(digest);
		}
		else {
			return "";
		}
	}


	@Override
	protected void onFinishInflate() {
		initChildren();
		
		// A missing MD5 provider is only logged, and the view keeps working without hashing.
		try {
			_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		super.onFinishInflate();
	}

	/**
	 * Acts only when focus is gained; losing focus leaves the button unchanged.
	 */
	private class OnInputFocusChanged implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				handleSendCodeButtonState();
			}
		}
	}
	
	private class OnEditCodeTextChanged implements TextWatcher  {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			validateCode();
			
		}
		


		
	}
	


}
