/*
 * Dialog without a title bar that shows a contact's name as its header and a list of phone numbers
 * from the given provider. The contact and provider are kept from construction and only read in
 * onCreate, which inflates the layout, sets the title and attaches a PhoneNumberListAdapter with
 * this dialog as its selection listener. A selected number arrives in onSelection, which closes
 * the dialog and passes the number to CallPane.
 */
package com.belmevia.app.android.friendcaller.views.contextmenus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.phonenumber.PhoneNumberListAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.phonenumber.PhoneNumberProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.contextmenus.phonenumberlist.PhoneNumberListView;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class ContextMenuCalls extends Dialog implements PhoneNumberListAdapter.OnSelectionListener {
	private Contact 				_contact;
	private PhoneNumberProvider 	_provider;
	private TextView 				_labelTitle;
	private PhoneNumberListView 	_phoneNumberListView;
	
	

	public ContextMenuCalls(Context context, Contact contact, PhoneNumberProvider provider) {
		super(context);
		this._contact = contact;
		this._provider = provider;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because Android rejects window features
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.view_context_menu_call, null);
		setContentView(view);
		
		initChildren();
		
		dismiss();
	}

	private void initChildren() {
		_labelTitle	= (TextView)findViewById(R.id.view_context_menu_call_header_label_title);
		_phoneNumberListView = (PhoneNumberListView)findViewById(R.id.view_context_menu_call_phoneNumberListView);
		
		// With a null contact the title keeps whatever text the layout gives it.
		if(_contact != null){
			_labelTitle.setText(_contact.getName());
		}
		
		initPhoneNumberList();
		initActionListeners();
	}
	
	private void initActionListeners() {
	}

	private void initPhoneNumberList() {
		if(_phoneNumberListView == null){
			assert(false);
		}else{
			// Passing this dialog as the listener routes the adapter's selections back to
			// onSelection.
			_phoneNumberListView.setAdapter(new PhoneNumberListAdapter(this, getContext(), _provider));
		}
	}
	
	@Override
	public void onSelection(String number) {
		// Dismissing first means the menu is already closed when CallPane takes over, even if the
		// call itself fails.
		dismiss();
		CallPane.instance().call(getContext(), number, true, false, false);
	}

	private void close() {
		dismiss();
	}
}
