/*
 * Edits one contact's name, address, e-mail and four phone numbers in labelled text boxes, and
 * enables the header's save button only while a name or e-mail is present. After inflation the
 * child boxes are looked up and given keyboard input types. The first name, last name and e-mail
 * boxes also get text watchers that recheck the save button on every keystroke. setData stores the
 * Contact being edited and, by default, copies its values into the boxes. getContact later builds
 * a new Contact from the box texts and carries over the stored contact's identity, status,
 * relation flags and picture URLs, so setData must come before getContact.
 */
package com.belmevia.app.android.friendcaller.views.editcontact;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewContentEditContactDetail extends BaseContent {

	// //////////////////////////////////////////////////////////////////////
	// Data
	// //////////////////////////////////////////////////////////////////////
	
	private Contact _data;

	// //////////////////////////////////////////////////////////////////////
	// Child Views
	// //////////////////////////////////////////////////////////////////////
	
	private LabeledTextBox _editFirstName;
	private LabeledTextBox _editLastName;
	private LabeledTextBox _editStreet;
	private LabeledTextBox _editZip;
	private LabeledTextBox _editCity;
	private LabeledTextBox _editCountry;
	private LabeledTextBox _editEmail;
	private LabeledTextBox _editPhoneWork;
	private LabeledTextBox _editPhoneMobile;
	private LabeledTextBox _editPhoneHome;
	private LabeledTextBox _editPhoneOther;
	
	// //////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////

	public ViewContentEditContactDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// //////////////////////////////////////////////////////////////////////
	// Views Initialization
	// //////////////////////////////////////////////////////////////////////

	private void initChildren(){
		// Runs from onFinishInflate, so the layout's children exist by now. refresh, getContact
		// and the save-button check all use these boxes without null checks, so every id must
		// resolve.
		_editFirstName = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_firstname);
		_editLastName = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_lastname);
		_editStreet = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_street);
		_editZip = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_zip);
		_editCity = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_city);
		_editCountry = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_country);
		_editEmail = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_email);
		_editPhoneWork = (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_phoneWork);
		_editPhoneMobile =  (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_phoneMobile);
		_editPhoneHome =  (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_phoneHome);
		_editPhoneOther =  (LabeledTextBox) findViewById(R.id.edit_contact_detail_edit_phoneOther);

		// These checks only fire when Java assertions are enabled; otherwise a missing view shows
		// up later as a NullPointerException at its first use.
		assert(_editFirstName != null);
		assert(_editLastName != null);
		assert(_editStreet != null);
		assert(_editZip != null);
		assert(_editCity != null);
		assert(_editCountry != null);
		assert(_editEmail != null);
		assert(_editPhoneWork != null);
		assert(_editPhoneMobile != null);
		assert(_editPhoneHome != null);
		assert(_editPhoneOther != null);

		// Input types and watchers need the boxes found above, so they must run after the lookups.
		initInputTypes();
		initActionListeners();
	}

	
	
	/**
	 * Names capitalise the start of each sentence, the four phone boxes get a phone keypad, and
	 * the e-mail box gets the e-mail address variation. The address boxes keep whatever input type
	 * they already have.
	 */
	private void initInputTypes(){
		_editFirstName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editLastName.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_editPhoneWork.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
		_editPhoneMobile.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
		_editPhoneHome.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
		_editPhoneOther.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
		_editEmail.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	
	// //////////////////////////////////////////////////////////////////////
	// Properties
	// //////////////////////////////////////////////////////////////////////

	
	public Contact getData() {
		// Returns the contact last passed to setData, not the edited values; getContact builds
		// those.
		return _data;
	}

	public void setData(Contact data) {
		// Defaults to copying the new contact into the boxes immediately.
		setData(data, true);
	}

	/**
	 * With refresh false the contact is only stored, and the boxes keep their current text.
	 */
	public void setData(Contact data, boolean refresh) {
		_data = data;
		if (refresh)
			refresh();
	}

	// //////////////////////////////////////////////////////////////////////
	// Private Interface
	// //////////////////////////////////////////////////////////////////////

	private void refresh() {
		// A null contact leaves the boxes untouched rather than clearing them. A non-null one must
		// have a non-null address, because each address part is read from it directly.
		if (_data != null) {
			_editFirstName.setText(StringExtra.toNiceString(_data.getFirstName()));
			_editLastName.setText(StringExtra.toNiceString(_data.getLastName()));
			_editStreet.setText(StringExtra.toNiceString(_data.getAddress().street));
			_editZip.setText(StringExtra.toNiceString(_data.getAddress().zip));
			_editCity.setText(StringExtra.toNiceString(_data.getAddress().city));
			_editCountry.setText(StringExtra.toNiceString(_data.getAddress().country));
			_editEmail.setText(StringExtra.toNiceString(_data.getEmail()));
			_editPhoneWork.setText(StringExtra.toNiceString(_data.getPhoneWork()));
			_editPhoneMobile.setText(StringExtra.toNiceString(_data.getPhoneMobile()));
			_editPhoneHome.setText(StringExtra.toNiceString(_data.getPhoneHome()));
			_editPhoneOther.setText(StringExtra.toNiceString(_data.getPhoneOther()));
		}
	}

	/**
	 * Only the three fields that decide whether saving is allowed are watched; edits to address or
	 * phone boxes do not recheck the save button.
	 */
	private void initActionListeners(){
		_editFirstName.getTextBox().addTextChangedListener(new OnNecessaryFieldChangeListener());
		_editLastName.getTextBox().addTextChangedListener(new OnNecessaryFieldChangeListener());
		_editEmail.getTextBox().addTextChangedListener( new OnNecessaryFieldChangeListener());
	}



	/**
	 * Requires a non-null stored contact. Only the editable values come from the boxes, while id,
	 * user id, online status, friend and contact flags and both picture URLs are copied from it.
	 * The phone arguments are passed home, work, mobile, other, which differs from the field order
	 * above.
	 */
	public Contact getContact(){
		Address address = new Address(_editStreet.getText(), _editZip.getText(), _editCity.getText(), _editCountry.getText());

		return new Contact(_data.getContactId(),
				_data.getUserId(),
				_data.getOnlineStatus(),
				_editFirstName.getText(), 
				_editLastName.getText(),
				address,
				_editEmail.getText(), 
				_editPhoneHome.getText(), 
				_editPhoneWork.getText(), 
				_editPhoneMobile.getText(), 
				_editPhoneOther.getText(), 
				_data.isFriend(), 
				_data.isContact(), 
				_data.getSmallPictureUrl(), 
				_data.getLargePictureUrl());
	}
	
	// //////////////////////////////////////////////////////////////////////
	// overrides
	// //////////////////////////////////////////////////////////////////////

	@Override
	protected void onFinishInflate() {
		// Looks up and configures the child boxes as soon as the layout's children exist.
		initChildren();
		super.onFinishInflate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Sets the save button's initial state on attach, so a contact with empty name and e-mail
		// starts with saving disabled.
		super.onAttachedToWindow();
		handleDisableSaveButton();
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Private Interface
	// //////////////////////////////////////////////////////////////////////

	// Saving is allowed once at least one of first name, last name or e-mail is filled in
	private void handleDisableSaveButton(){
		// Whitespace-only text counts as empty. For example, a first name of "  Ann " trims to
		// "Ann" and enables saving, while three boxes holding only spaces leave it disabled.
		boolean enabled = !StringExtra.isNullOrEmpty(_editFirstName.getText().trim())
				|| !StringExtra.isNullOrEmpty(_editLastName.getText().trim())
				|| !StringExtra.isNullOrEmpty(_editEmail.getText().trim());
		// If the header or its right button is absent, the check is still computed but nothing
		// changes.
		if(getBaseView().getHeader() != null && getBaseView().getHeader().getButtonRight() != null){
			getBaseView().getHeader().getButtonRight().setEnabled(enabled);
			getBaseView().getHeader().requestLayout();
		}
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Helpers
	// //////////////////////////////////////////////////////////////////////
	
	private class OnNecessaryFieldChangeListener implements TextWatcher{

		/**
		 * Only onTextChanged reacts; the before and after callbacks are required by TextWatcher
		 * and left empty.
		 */
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit of a watched box, so the save button follows the text as it is
			// typed.
			handleDisableSaveButton();
		}
		
	}


}
