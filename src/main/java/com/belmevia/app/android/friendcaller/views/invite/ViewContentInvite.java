/*
 * Form content for inviting one friend. After inflation it looks up the first name, last name,
 * email and message fields, fills the message from a stored preference, and sets keyboard types.
 * It then registers the email field as required and attaches a validator to it. The base class
 * reports overall validity through onValidation, which enables or disables the header's right
 * button. getInvitation reads the four fields into an Invitation, and setData writes one back into
 * them.
 */
package com.belmevia.app.android.friendcaller.views.invite;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewContentInvite extends BaseContent {
	private LabeledTextBox _editFirstName;
	private LabeledTextBox _editLastName;
	private LabeledTextBox _editEmail;
	private EditText _editMessage;

	public ViewContentInvite(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private void initChildren() {
		// The views come from the inflated layout, so this must run after inflation; the asserts
		// only fire when assertions are enabled.
		_editFirstName = (LabeledTextBox) findViewById(R.id.content_invite_edit_firstname);
		_editLastName = (LabeledTextBox) findViewById(R.id.content_invite_edit_lastname);
		_editEmail = (LabeledTextBox) findViewById(R.id.content_invite_edit_email);
		_editMessage = (EditText) findViewById(R.id.content_invite_edit_message);
		assert (_editFirstName != null);
		assert (_editLastName != null);
		assert (_editEmail != null);
		assert (_editMessage != null);

		
		initEditMessageText();
		initInputTypes();
		initActionListeners();
		initValidators();
		initRequiredControls();
	}

	

	private void initInputTypes() {
		// Name fields capitalize the start of each sentence; the email field uses the
		// email-address keyboard variation.
		_editFirstName.getTextBox().setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editLastName.getTextBox().setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editEmail.getTextBox().setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);		
	}

	private void initEditMessageText() {
		// Uses the stored default invite message when the preference holds one, otherwise the
		// standard message from resources.
		String message = PreferenceExtra.getString(getContext(), getResources().getString(R.string.key_defaultInviteMessage),
				getResources().getString(R.string.InviteFriendStdMessage));
		_editMessage.setText(message);
	}

	private void initActionListeners() {
	}

	private void initRequiredControls() {
		addRequiredControl(_editEmail);
	}

	private void initValidators() {
		String invalidEmailHint = getResources().getString(R.string.InvalidHintEmail);
		// The hint string is handed to the EmailValidator, which checks the field as its text
		// changes.
		_editEmail.setOnTextChangeValidator(new EmailValidator(invalidEmailHint), true);
	}

	@Override
	protected void onValidation(boolean isValid) {
		// In ViewInvite the right header button sends the invitation, so it can only be pressed
		// while all required controls validate.
		getBaseView().getHeader().getButtonRight().setEnabled(isValid);
	}

	@Override
	protected void onFinishInflate() {
		// Children are set up before super.onFinishInflate, so base-class work done there already
		// finds the fields, validators and required control.
		initChildren();
		super.onFinishInflate();
	}
	
	public Invitation getInvitation(){
		// The message is a plain EditText, so its Editable is converted to a String; the labeled
		// boxes' text is passed as returned.
		return new Invitation(_editFirstName.getText(), 
							  _editLastName.getText(), 
							  _editEmail.getText(), 
							  _editMessage.getText().toString());
	}
	
	public void setData(Invitation data){
		// A null invitation leaves the fields untouched; every value goes through toNiceString
		// before it is shown.
		if (data != null){
			_editFirstName.setText(StringExtra.toNiceString(data.getFirstName()));
			_editLastName.setText(StringExtra.toNiceString(data.getLastName()));
			_editEmail.setText(StringExtra.toNiceString(data.getEmail()));
			_editMessage.setText(StringExtra.toNiceString(data.getComment()));
		}
	}
}
