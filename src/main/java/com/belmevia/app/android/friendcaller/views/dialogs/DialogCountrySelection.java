/*
 * Shows a searchable list of countries in a dialog and records which one the user taps. The
 * constructor sets up the window, inflates the layout and fills the list from the country
 * provider's sorted set. Typing in the search box scrolls the list to the first matching entry; it
 * does not filter the list. A tap stores the country as the selection and can save its code as the
 * default. The tap then dismisses the dialog, so callers read getSelection and
 * isItemSelectedByHand after dismissal.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.numberplan.CountryListAdapter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.CountryCodeProvider;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.SortedSet;

	public class DialogCountrySelection extends Dialog {
		
		private ListView _list;
		private CheckBox _cbSetDefault;
		/**
		 * Set either by setSelection or by a tap on the list; stays null until one of them runs.
		 */
		private Country _selection;
		private CountryListAdapter _adapter;
		private EditText _editSearch;
		/**
		 * True only after a list tap; setSelection resets it to false, so callers can tell a
		 * user's choice from a preset one.
		 */
		private boolean _isItemSelectedByHand = false;
		/**
		 * When true, the checkbox is checked and hidden, so every tap saves the tapped country as
		 * the default.
		 */
		private boolean _forceDefault;
		
	
		public DialogCountrySelection(Context context, boolean forceDefault, boolean useNumberplans) {
			super(context);			
			_forceDefault = forceDefault;
			// A window feature can only be requested before setContentView, so this branch has to
			// come before the layout is set.
			if(forceDefault)				
				this.getWindow().setTitle(getContext().getString(R.string.DialogDefaultContryCode));
			else				
				this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);			
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens, which keeps the list
			// and the search box in view.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			this.setContentView(R.layout.view_dialog_country_selection);
			// Needs the content view set first, because it looks up the child views by id.
			initChildren(useNumberplans);
		}		
		
		public DialogCountrySelection(Context context) {			
			this(context, false, false);			
		}
		
		private void initChildren(boolean useNumberplans) {
			_list = (ListView)findViewById(R.id.view_country_selection_list);
			_cbSetDefault = (CheckBox)findViewById(R.id.view_country_selection_cb_default);
			_list.setFastScrollEnabled(true);
			_editSearch = (EditText)findViewById(R.id.view_country_selection_edit_search);
			if(_forceDefault) {
				_cbSetDefault.setChecked(true);
				_cbSetDefault.setVisibility(View.GONE);
			}

			final CountryCodeProvider numberProvider = CountryCodeProvider.instance();
			SortedSet<Country> countries = numberProvider.getSortedCountries(this.getContext(), !useNumberplans);
			
			// The array keeps the sorted set's order, so the indexes used by the search and by
			// scrollToSelection are positions in this order.
			_adapter = new CountryListAdapter(this.getContext(), useNumberplans, android.R.layout.simple_list_item_1, countries.toArray(new Country[countries.size()]));
			_list.setAdapter(_adapter);
			initActionListeners();	
			
			scrollToSelection();
			
	
		}
		
		private void initActionListeners() {
			_list.setOnItemClickListener(new OnItemClickedListener());
			_editSearch.addTextChangedListener(new OnSearchChangedListener());
			
		}
		
		/**
		 * Returns false without scrolling when the adapter reports a negative index, for instance
		 * when the selection is not in the list.
		 */
		private boolean scrollToSelection(){
			assert(_adapter != null);
			int index = _adapter.getIndexOfItem(_selection);
			if (index < 0) 
				return false;
			_list.setSelection(index);
			return true;								
		}

		
		public Country getSelection() {
			return _selection;
		}
	
		/**
		 * Marks the selection as not chosen by hand and scrolls the list to it when the list
		 * contains it.
		 */
		public void setSelection(Country country) {
			_isItemSelectedByHand = false;
			_selection = country;
			scrollToSelection();
		}

		public boolean isItemSelectedByHand() {
			return _isItemSelectedByHand;
		}
	
		/**
		 * Lowercases the query and jumps to the first entry whose name starts with it or contains
		 * it right after a '/'. For example, "ger" matches a name starting with "ger" and also a
		 * name containing "/ger". Empty text matches at once, because every string starts with the
		 * empty string.
		 */
		private synchronized void handleSearchChanged() {
			if(_adapter == null)
				return;
			Country[] elements = _adapter.getElements();
			if (elements == null)
				return;
		
			String searchString = _editSearch.getText().toString().toLowerCase();
			String slachSearchString = '/' + searchString;
			for(int i = 0;i< elements.length;i++) {
				Country curArea = elements[i];
				String areaName = curArea.getName();
				if(curArea == null || StringExtra.isNullOrEmpty(areaName))
					continue;			
				
				areaName = curArea.getName().toLowerCase();
				// Breaking on the first hit keeps the earliest match in list order.
				if(areaName.startsWith(searchString) || areaName.contains(slachSearchString)) {
					_list.setSelection(i);
					break;
				}			
			}
					
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			_list.requestFocus();
		}
	
		private class OnItemClickedListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	    		if(_adapter == null) {
	    			assert(false);
	    			return;
	    		}	
	    		_isItemSelectedByHand = true;
	    		_selection = _adapter.getItem(position);
	    		// The code is stored as a decimal string; for example, code 49 becomes "49". It
	    		// goes to preferences under the default-code key and to the shared E.164
	    		// converter.
	    		if(_cbSetDefault.isChecked() && _selection != null) {
	    			final String defCodeKey = getContext().getString(R.string.key_defaultCountryCode);
	    			String codeString = Integer.toString(_selection.getCode());
	    			PreferenceExtra.setString(getContext(), defCodeKey, codeString);
	    			PhoneNumberConverter.instanceE164().setDefaultCountryCode(codeString);
	    		}
	    		
	    		// Dismissing runs any dismiss listener, which can then read getSelection.
	    		dismiss();
					
			}
		}
		
		/**
		 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
		 * empty.
		 */
		private class OnSearchChangedListener implements TextWatcher {
			@Override
			public void afterTextChanged(Editable s) {
				handleSearchChanged();
				
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
				
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		}
	}
