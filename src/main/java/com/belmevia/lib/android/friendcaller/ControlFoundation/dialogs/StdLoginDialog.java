/*
 * A non-cancelable login dialog that collects an email, a password and a remember flag, and
 * validates both text fields on every text change. The positive button is enabled only while the
 * stored results from both validators are valid. Each field shows a valid or invalid icon on its
 * right, sized to the email field's line height. Either button passes its result and the current
 * field values to the registered close listeners, then dismisses the dialog. handleRememberLogin
 * writes or clears login entries in GlobalPrefs according to the checkbox.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.MinLengthValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StdLoginDialog extends Dialog {

	private class OnPositiveButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Listeners are called before dismiss, so they receive the field values while the
			// dialog is still showing.
			notifyCloseListeners(DialogResult.Positive);
			dismiss();
		}
	}

	private class OnNegativeButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The negative button reports DialogResult.Close rather than a separate negative
			// result.
			notifyCloseListeners(DialogResult.Close);
			dismiss();
		}
	}

	/**
	 * Both fields share the same two drawable instances, so the bounds set once in
	 * initValidationIcons apply to each of them.
	 */
	protected static final int __validIconId = R.drawable.std_validation_icon_valid;
	protected static final int __invalidIconId = R.drawable.std_validation_icon_invalid;

	private final int  _inputType;

	private EditText   _editEmail;
	private EditText   _editPassword;
	private CheckBox   _checkRemember;
	private Button     _buttonPositive;
	private Button     _buttonNegative;

	private IValidator _emailValidator;
	private IValidator _passwordValidator;

	private Drawable   _validIcon;
	private Drawable   _invalidIcon;

	/**
	 * Both results start out invalid, so isValid() is false and the positive button cannot be
	 * enabled before the first validation runs in onCreate.
	 */
	private ValidationResult _lastEmailValidationResult    = new ValidationResult(false);
	private ValidationResult _lastPasswordValidationResult = new ValidationResult(false);

	/**
	 * Each listener is stored twice. The weak references are walked by getListenerRef and
	 * notifyCloseListeners. The strong set keeps every registered listener reachable until
	 * removeCloseListener drops it.
	 */
	private final Set<WeakReference<OnDialogCloseListener>> _closeListeners = new HashSet<WeakReference<OnDialogCloseListener>>();
	private final Set<OnDialogCloseListener> _closeListenersHeld = new HashSet<OnDialogCloseListener>();


	public StdLoginDialog(Context context) {
		this(context, 1);
	}

	/**
	 * The views are assigned only in onCreate, so getEmail, getPassword and getRememberPassword
	 * need the dialog to have been created first.
	 */
	public StdLoginDialog(Context context, int inputType) {
		super(context);
		_inputType = inputType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.std_login_dialog);
		// With cancelling off, the back key does not close the dialog, so close listeners hear
		// only from the two buttons.
		setCancelable(false);
		setTitle(createTitle());
		// initChildren must run first, because both validate calls use the views and validators it
		// assigns.
		initChildren();
		validateEmail();
		validatePassword();
	}

	protected String createTitle() {
		return getContext().getString(R.string.LoginFormTitle);
	}

	private void initChildren() {
		_editEmail             = (EditText)findViewById(R.id.std_login_dialog_edit_email);
		_editPassword          = (EditText)findViewById(R.id.std_login_dialog_edit_password);
		_checkRemember         = (CheckBox)findViewById(R.id.std_login_dialog_check_remember);
		_buttonPositive        = (Button)findViewById(R.id.std_login_dialog_button_positive);
		_buttonNegative        = (Button)findViewById(R.id.std_login_dialog_button_negative);
		_emailValidator        = new EmailValidator(getContext().getResources().getString(R.string.InvalidHintEmail));
		// The password validator is built with its hint text and the value 6.
		_passwordValidator     = new MinLengthValidator(getContext().getResources().getString(R.string.InvalidHintWrongPassword), 6);

		// The icons are scaled only after _editEmail is found, because their size is taken from
		// its line height.
		initValidationIcons();
		initActionListeners();
	}

	private void initActionListeners() {
		_buttonPositive.setOnClickListener(new OnPositiveButtonClickListener());
		_buttonNegative.setOnClickListener(new OnNegativeButtonClickListener());
		_editEmail.addTextChangedListener(new OnEditEmailChangeListener());
		_editPassword.addTextChangedListener(new OnEditPasswordChangeListener());	
	}


	private void initValidationIcons() {
		_validIcon   = getContext().getResources().getDrawable(__validIconId);
		_invalidIcon = getContext().getResources().getDrawable(__invalidIconId);

		adjustIconBoundsToFitLine(_validIcon);
		adjustIconBoundsToFitLine(_invalidIcon);
	}	

	private void adjustIconBoundsToFitLine(Drawable icon) {
		// The icon is scaled to the line height while keeping its aspect ratio. For example, line
		// height 40, intrinsic height 20 and intrinsic width 30 give a factor of 2 and bounds (0,
		// 0, 60, 40).
		float iconWidthAdjustFactor = (float)(_editEmail.getLineHeight()) / (float)(icon.getIntrinsicHeight());
		float iconWidth = (float)(icon.getIntrinsicWidth()) * iconWidthAdjustFactor; 
		icon.setBounds(0,  0,  Math.round(iconWidth), _editEmail.getLineHeight());
	}

	public boolean getRememberPassword() {
		return _checkRemember.isChecked();
	}

	public String getEmail() {
		return _editEmail.getText().toString();
	}

	public String getPassword() {
		return _editPassword.getText().toString();
	}

	public boolean isValid() {
		return _lastEmailValidationResult.isValid() && _lastPasswordValidationResult.isValid();
	}

	/**
	 * Returns false and changes nothing when the same instance is already registered; otherwise
	 * adds it to both sets and returns true.
	 */
	public boolean addCloseListener(OnDialogCloseListener listener) {
		boolean ret = false;
		WeakReference<OnDialogCloseListener> listenerRef = getListenerRef(listener);
		if(listenerRef != null) {
			ret = false;
		}
		else {
			_closeListeners.add(new WeakReference<OnDialogCloseListener>(listener));
			_closeListenersHeld.add(listener);
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the removed weak reference, or null when the listener was not registered.
	 */
	public WeakReference<OnDialogCloseListener> removeCloseListener(OnDialogCloseListener listener) {
		WeakReference<OnDialogCloseListener> toRemove = getListenerRef(listener); 
		if(toRemove != null) {
			_closeListeners.remove(toRemove);
			_closeListenersHeld.remove(listener);
		}
		return toRemove;
	}

	private WeakReference<OnDialogCloseListener> getListenerRef(OnDialogCloseListener listener) {
		WeakReference<OnDialogCloseListener> ret = null;
		WeakReference<OnDialogCloseListener> curListenerRef = null;
		// This is a linear scan that compares referents by identity (==), not by equals.
		for (Iterator<WeakReference<OnDialogCloseListener>> iterator = _closeListeners.iterator(); iterator.hasNext();) {
			curListenerRef = iterator.next();
			if(curListenerRef.get() == listener) {
				ret = curListenerRef;
				break;
			}
		}

		return ret;
	}

	private void notifyCloseListeners(DialogResult result) {
		for (WeakReference<OnDialogCloseListener> curListenerRef : _closeListeners) {
			// Entries whose referent has been collected are skipped.
			if(curListenerRef.get() != null) {
				curListenerRef.get().onDismiss(
						result, 
						_editEmail.getText().toString(), 
						_editPassword.getText().toString(), 
						_checkRemember.isChecked());
			}
		}
	}

	private class OnEditEmailChangeListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validateEmail();
		}
	}	

	private class OnEditPasswordChangeListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			validatePassword();
		}
	}

	private void validateEmail() {
		_lastEmailValidationResult = _emailValidator.validate(_editEmail.getText().toString());
		// The button state is recomputed from both stored results, so a valid email enables the
		// button only if the last password check also passed.
		_buttonPositive.setEnabled(isValid());
		updateEmailValidatorIcon();
	}

	private void validatePassword() {
		_lastPasswordValidationResult = _passwordValidator.validate(_editPassword.getText().toString());
		_buttonPositive.setEnabled(isValid());
		// Validating the password also refreshes the email field's icon.
		updateEmailValidatorIcon();
		updatePasswordValidatorIcon();
	}

	private void updateEmailValidatorIcon() {
		if(_emailValidator != null) {
			// When a result is neither valid nor invalid, the field keeps whatever icon it already
			// had.
			if(_lastEmailValidationResult.isValid()) {
				_editEmail.setCompoundDrawables(null,  null,  _validIcon,  null);
			}
			else if(_lastEmailValidationResult.isInvalid()) {
				_editEmail.setCompoundDrawables(null,  null,  _invalidIcon,  null);
			}
		}
	}

	private void updatePasswordValidatorIcon() {
		if(_passwordValidator != null) {
			if(_lastPasswordValidationResult.isValid()) {
				_editPassword.setCompoundDrawables(null,  null,  _validIcon,  null);
			}
			else if(_lastPasswordValidationResult.isInvalid()) {
				_editPassword.setCompoundDrawables(null,  null,  _invalidIcon,  null);
			}
		}
	}

	protected EditText getEditEmail() {
		return _editEmail;
	}

	protected EditText getEditPassword() {
		return _editPassword;
	}

	/**
	 * Replacing a view here does not move the text watchers or click listeners that
	 * initActionListeners attached to the original views.
	 */
	protected void setEditEmail(EditText editInput) {
		_editEmail = editInput;
	}

	protected void setEditPassword(EditText editInput) {
		_editPassword = editInput;
	}

	protected Button getButtonPositive() {
		return _buttonPositive;
	}

	protected void setButtonPositive(Button buttonPositive) {
		_buttonPositive = buttonPositive;
	}

	protected Button getButtonNegative() {
		return _buttonNegative;
	}

	protected void setButtonNegative(Button buttonNegative) {
		_buttonNegative = buttonNegative;
	}

	/**
	 * The email is always written first. A checked box also stores the password, the remember flag
	 * and the login-on-startup preference.
	 */
	public void handleRememberLogin() {
		try {
			GlobalPrefs.instance().putString("key_login_email",  getEmail());
			if(getRememberPassword()) {
				GlobalPrefs.instance().putString("key_login_password",  getPassword());
				GlobalPrefs.instance().putBoolean("key_login_remember", true);
				GlobalPrefs.instance().putBoolean(getContext().getResources().getString(R.string.PrefLoginOnStartp), true);
			}
			else {
				// An unchecked box clears the stored password and flags but keeps the email just
				// written.
				removeAllLoginPrefs();
			}
		} 
		catch (Exception e) {
			// Any exception clears the password and flags. The email entry may or may not have
			// been written already.
			removeAllLoginPrefs();
			e.printStackTrace();
		}
	}

	private void removeAllLoginPrefs() {
		GlobalPrefs.instance().remove("key_login_password");
		GlobalPrefs.instance().remove("key_login_remember");
		GlobalPrefs.instance().remove(getContext().getResources().getString(R.string.PrefLoginOnStartp));
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}
}
