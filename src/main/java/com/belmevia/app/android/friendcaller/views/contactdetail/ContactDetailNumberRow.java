/*
 * Shows one phone number of a given type as a table row. A bold type label sits beside an inflated
 * content view that holds a display section and an edit section, and setModus switches between
 * them. Text typed in the edit box is mirrored into the display text and written into the bound
 * ContactData. Delete clears the number, removes it from the contact and takes the row out of its
 * parent table. Tapping the row places a call and the SMS button opens the message history. Both
 * actions first pass the online check and convert the number to E.164.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ContactDetailNumberRow extends TableRow {
	/**
	 * Normal shows the display section. Edit shows the editable number and requests its focus.
	 */
	public enum Modus {
		Normal,
		Edit;
	}
	
	/**
	 * Set only in the constructor. Later setModus calls change the visible section but not this
	 * field.
	 */
	private final Modus _modus;
	private final PhoneNumberType _type;
	
	private TextView _title;
	
	private View _content;
	
	private TextView _contentNumber;
	private EditText _contentEditNumber;
	private TextView _contentPrice;
	private Button _contentButtonSms;
	private Button _contentButtonDelete;
	private View _sectionNormal;
	private View _sectionEdit;
	
	/**
	 * May be null, so every write to it is guarded.
	 */
	private final ContactData _boundContact;
	
	public ContactDetailNumberRow(Context context, ContactData boundContact, PhoneNumberType type, String number) {
		this(context, boundContact, type, number, Modus.Normal);
	}
	
	public ContactDetailNumberRow(Context context, ContactData boundContact, PhoneNumberType type, String number, Modus modus) {
		super(context);
		
		setBackgroundResource(R.drawable.std_listitem_background);
		
		_type = type;
		_modus = modus;
		_boundContact = boundContact;
		
		// The number is written into the contact as soon as the row is built, so each row's number
		// is already part of the contact's data.
		if(_boundContact != null) {
			_boundContact.setPhoneNumber(type, number);
		}
		
		// setModus runs after initChildren because it uses the price label and sections found in
		// initContentViews.
		initChildren(context, type, number);
		setModus(modus);
		
		
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.std_inner_padding_tiny);
		setPadding(padding, padding, padding, padding);
		
		// The label is centered vertically; the content is added with the row's default
		// parameters.
		addView(_title, createCenteredLayoutParams());
		addView(_content);
	}
	
	
	//Section: initialization
	private void initChildren(Context context, PhoneNumberType type, String number) {
		initLabel(context, type.toString(context));
		initContent(context, number);
		initActionListeners();
	}
	
	private LayoutParams createCenteredLayoutParams() {
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		
		return params;
	}
	
	private void initContent(Context context, String number) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with a null root means the layout's root parameters are not applied; addView
		// later gives the content the row defaults.
		_content = inflater.inflate(R.layout.view_content_contact_detail_number_item, null);
		initContentViews();
		_contentNumber.setText(number);
		// This setText cannot reach onNumberTextChanged, because the text watcher is only added
		// afterwards in initActionListeners.
		_contentEditNumber.setText(number);
		
	}
	private void initContentViews() {
		_contentNumber = (TextView)_content.findViewById(R.id.content_contact_detail_phone_data_text);
		_contentEditNumber = (EditText) _content.findViewById(R.id.content_contact_detail_phone_data_edit_text);
		_contentPrice = (TextView)_content.findViewById(R.id.content_contact_detail_phone_data_label_priceinfo);
		_contentButtonSms = (Button)_content.findViewById(R.id.content_contact_detail_phone_data_sms_button);
		_contentButtonDelete = (Button)_content.findViewById(R.id.content_contact_detail_phone_data_delete_button);
		_sectionNormal = _content.findViewById(R.id.content_contact_detail_phone_data_section_normal);
		_sectionEdit = _content.findViewById(R.id.content_contact_detail_phone_data_section_edit);
	}
	
	private void initLabel(Context context, String text) {
		_title = new TextView(context);
		_title.setText(text);
				
		initLabelStyle();
	}
	
	private void initLabelStyle() {
		_title.setTextColor(getContext().getResources().getColor(R.color.std_label_color));
		_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.std_label_textsize));
		_title.setTypeface(null, Typeface.BOLD);
	}
	
	private void initActionListeners() {
		_contentButtonDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onDeleteClicked();
			}
		});
		// Every edit goes straight to onNumberTextChanged; the before and after callbacks do
		// nothing.
		_contentEditNumber.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onNumberTextChanged(s);				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		_contentButtonSms.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onSmsClicked();
			}});
		
		// A click anywhere on the row that no child handles calls the displayed number.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onThisClicked();
			}});
	}
	
	
	//Section: event handling
	private void onSmsClicked() {
		// The display text is used, and it mirrors the edit box, so an unsaved edit is what gets
		// messaged.
		if(!StringExtra.isNullOrEmpty(_contentNumber.getText().toString())) {
			smsNumber(_contentNumber.getText().toString());
		}
		
	}
	private void onThisClicked() {
		if(!StringExtra.isNullOrEmpty(_contentNumber.getText().toString())) {
			callNumber(_contentNumber.getText().toString());
		}
	}
	
	private void onDeleteClicked() {
		_contentNumber.setText("");
		
		if(_boundContact != null) {
			// Setting the number to null removes this type's number from the bound contact.
			_boundContact.setPhoneNumber(_type, null);
		}
		
		// The parent is cast to TableLayout. The row must sit directly in one, or the cast throws
		// or getParent returns null.
		TableLayout parent = (TableLayout)getParent();
		parent.removeView(this);
	}
	
	private void onNumberTextChanged(CharSequence s) {
		// For example, typing "0171" into a Mobile row sets the display to "0171" and the
		// contact's Mobile number to "0171".
		_contentNumber.setText(s);
		
		if(_boundContact != null) {
			_boundContact.setPhoneNumber(_type, s.toString());
		}
	}
	
	//Section: public interface
	public PhoneNumberType getType() {
		return _type;
	}
	
	public void setModus(Modus modus) {
		
		// Each mode switch clears and hides the price info, so a caller must call setPriceInfo
		// again afterwards.
		_contentPrice.setText("");
		_contentPrice.setVisibility(View.GONE);
		
		switch(modus) {
		case Normal:
			_sectionNormal.setVisibility(VISIBLE);
			_sectionEdit.setVisibility(GONE);
			break;

		case Edit:
			_sectionNormal.setVisibility(GONE);
			_sectionEdit.setVisibility(VISIBLE);
			
			_contentEditNumber.requestFocus();
			break;
		}
	}
	
	private boolean callNumber(String rawNumber) {
		boolean result = false;
		
		// Proceeds only when handleMustBeOnline returns false, which is the same guard the header
		// buttons use.
		if(!BaseView.handleMustBeOnline(getContext(), null)) {
			// The stripped number only tests whether anything callable is left; the conversion
			// below works on the raw number. For example, "- -" strips to empty and nothing
			// happens.
			String number = PhoneNumberConverter.stripInvalidChars(rawNumber);
			
			if(!StringExtra.isNullOrEmpty(number)) {
				number = PhoneNumberConverter.instanceE164().convert(rawNumber);
				if(StringExtra.isNullOrEmpty(number)) {
					assert false;
				}
				else {
					CallPane.instance().call(getContext(), number, true, false, false);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Follows the same guard and conversion steps as callNumber, but opens the message history
	 * instead of calling.
	 */
	private boolean smsNumber(String rawNumber) {
		boolean result = false;
		
		if(!BaseView.handleMustBeOnline(getContext(), null)) {
			String number = PhoneNumberConverter.stripInvalidChars(rawNumber);
			
			if(!StringExtra.isNullOrEmpty(number)) {
				number = PhoneNumberConverter.instanceE164().convert(rawNumber);
				if(StringExtra.isNullOrEmpty(number)) {
					assert false;
				}
				else {
					Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
					// The E.164 number is passed as the user id for the message history screen.
					startIntent.putExtra("extra_data_userid", number);
					getContext().startActivity(startIntent);
					
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public void setPriceInfo(String info) {
		// The text goes through toNiceString, while visibility depends on the raw value. Null or
		// empty input hides the label.
		_contentPrice.setText(StringExtra.toNiceString(info));
		
		if(StringExtra.isNullOrEmpty(info))
			_contentPrice.setVisibility(View.GONE);
		else 
			_contentPrice.setVisibility(View.VISIBLE);
	}
	
	//Section: private helpers
	
	private void showSoftKeyboard(EditText view) {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	
	
}
