/*
 * Holds three masked, required password fields for the old password, the new one and its retype,
 * and revalidates them on each keystroke. The old password is right when the SHA-1 of the typed
 * text matches the password the mediator returns. The new password needs at least 6 characters,
 * and the retype must equal it and not be empty. Each validation ends in checkValidity, and
 * onValidation sets the host header's right button from isValid(). Setup runs from
 * onFinishInflate, so the child boxes exist before listeners and validators are attached.
 */
package com.belmevia.app.android.friendcaller.views.changepassword;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.inputvalidation.EqualAndNotEmptyValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.MinLengthValidator;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.Crypt;
import com.belmevia.lib.android.friendcaller.util.extra.EditTextExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class ViewContentChangePassword extends BaseContent {

	private LabeledTextBox _editOldPassword;
	
	private LabeledTextBox _editNewPassword;
	
	private LabeledTextBox _editRetype;
	
	/**
	 * These two validators are kept so the text listeners can apply them again. The minimum-length
	 * validator is handed to the new-password box and not stored.
	 */
	private IValidator _retypePasswordValidator;
	private IValidator _oldPasswordValidator;
	
	public ViewContentChangePassword(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren() {
		_editOldPassword = (LabeledTextBox)findViewById(R.id.content_change_password_edit_oldpassword);
		_editNewPassword = (LabeledTextBox)findViewById(R.id.content_change_password_edit_newpassword);
		_editRetype = (LabeledTextBox)findViewById(R.id.content_change_password_edit_retype);
		
		// These checks only run when Java assertions are enabled. Without them, a missing view id
		// shows up as a NullPointerException at the first dereference below.
		assert _editOldPassword != null;
		assert _editNewPassword != null;
		assert _editRetype != null;
		
		EditTextExtra.makePasswordField(_editOldPassword.getTextBox());
		EditTextExtra.makePasswordField(_editNewPassword.getTextBox());
		EditTextExtra.makePasswordField(_editRetype.getTextBox());

		// Validators are created last. Their first validate call runs once the fields are masked,
		// registered as required and listened to, so the button state reflects the empty form
		// right away.
		initRequiredControls();
		initActionListeners();
		initValidators();
	}
	
	private void initValidators() {
		String invalidHint = getResources().getString(R.string.InvalidHintWrongPassword);		
		_oldPasswordValidator = new EqualAndNotEmptyValidator(invalidHint);
		// Validating at once gives the empty old-password field its initial state. The empty field
		// fails the not-empty check.
		validateOldPassword();
		
		invalidHint = getResources().getString(R.string.InvalidHintMinLength6);
		_editNewPassword.setOnTextChangeValidator(new MinLengthValidator(invalidHint,6), true);

		invalidHint = getResources().getString(R.string.InvalidHintMismatch);
		_retypePasswordValidator = new EqualAndNotEmptyValidator(invalidHint);
		validateRetypePassword();

	}
	
	private void initRequiredControls() {
		addRequiredControl(_editOldPassword);
		addRequiredControl(_editNewPassword);
		addRequiredControl(_editRetype);
	}
	
	private void initActionListeners() {
		_editOldPassword.getTextBox().addTextChangedListener(new OnOldPasswordChangeListener());
		_editRetype.getTextBox().addTextChangedListener(new OnRetypePasswordChangeListener());
		// The new-password box also gets the retype listener, so editing either field rechecks the
		// match. For example, with new "abcdef" and retype "abcdef" the match holds; changing new
		// to "abcdefg" flags the retype box.
		_editNewPassword.getTextBox().addTextChangedListener(new OnRetypePasswordChangeListener());
	}
	
	//Start interface
	public String getNewPassword() {
		return _editNewPassword.getText();
	}

	/**
	 * Sends the same change request as the frame's header button. On the positive follow-up, it
	 * also records a ChangePassword analytics event before closing.
	 */
	public void save() {
		
		LongBlockingTask task = new LongBlockingTask(getContext(),
				new RunnableWithResult(){
					@Override
					public boolean run() {
						final String pwNew = _editNewPassword.getText();
						return FriendCallerServiceMediator.instance().changePassword(pwNew);
					}
				},
				getResources().getString(R.string.ChangePasswordSuccess),
				getResources().getString(R.string.GeneralError));
		task.setPositiveRunnable(new Runnable(){
			@Override
			public void run() {
				Flurry.onEvent(FlurryEventType.ChangePassword);
				close();
			}
		});
		task.run();
	}
	/**
	 * The cast needs the view to have been inflated with an Activity context; any other context
	 * throws ClassCastException.
	 */
	public void close() {
		((Activity)getContext()).finish();
	}
	
	//Start event handling
	private void validateOldPassword() {
		// Before initValidators has run, no check happens. With assertions enabled, this branch
		// throws AssertionError.
		if(_oldPasswordValidator == null) {
			assert false;
		}
		else {
			// Only the hash of the typed text is compared. It matches only if getPassword returns
			// the value in the same form that Crypt.getSHA1 produces.
			String oldPassSha1 = Crypt.getSHA1(_editOldPassword.getText());
			_editOldPassword.validate(_oldPasswordValidator, oldPassSha1, FriendCallerServiceMediator.instance().getPassword());

			checkValidity();
		}
	}
	
	private void validateRetypePassword() {
		if(_retypePasswordValidator == null) {
			assert(false);
		}
		else {
			// The new password is passed first and the retype second, so the validator compares
			// the two current texts.
			_editRetype.validate(_retypePasswordValidator, _editNewPassword.getText(), _editRetype.getText());
			checkValidity();
		}
	}
	
	//Start callbacks
	
	@Override
	protected void onFinishInflate() {
		// Children are wired before the base class finishes its inflate handling.
		initChildren();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void onValidation(boolean valid) {
		System.out.println("---- Is valid: " + valid);
		enableSaveButton(isValid());
	}
	
	//Start private helpers
	
	private void enableSaveButton(boolean enable) {
		// requestLayout on the header lets the changed button state be laid out again.
		getBaseView().getHeader().getButtonRight().setEnabled(enable);
		getBaseView().getHeader().requestLayout();
	}
		
	/**
	 * Only onTextChanged acts: every change to the old password reruns the hash comparison.
	 */
	private class OnOldPasswordChangeListener implements TextWatcher {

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
				validateOldPassword();
			}
	}
	
	
	private class OnRetypePasswordChangeListener implements TextWatcher {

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
			validateRetypePassword();
		}
	}
}
