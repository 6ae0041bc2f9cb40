/*
 * Guides the user through entering a phone number in three fields: country code, area code and
 * local number. Each text change joins the fields into a "+"-prefixed string and converts it to
 * E.164. If the result changed and fits the length limit, its location is looked up in a
 * LongBlockingTask, and then updateGui refreshes the whole dialog from that location. The location
 * decides which fields are enabled, rewrites the fields into normalized parts and moves focus
 * forward. Tapping the country or area field opens a selection dialog, and its choice is written
 * back into the field, which re-enters the same text-change path.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberAnalysis;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberLocation;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Area;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.extra.DrawableExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

public class DialogDialAssist extends Dialog {	
	
	/**
	 * Tells callers how the dialog ended: Positive from Enter on the local field, Negative from
	 * Back, None for any other dismissal.
	 */
	public enum ReturnType {		
		None,
		Positive,
		Negative
	}
	
	private ReturnType _returnType = ReturnType.None; 
	/**
	 * Used to post text updates after a selection dialog closes, so the write runs later from the
	 * message queue instead of inside the dismiss callback.
	 */
	private final Handler _handler = new Handler();
	private EditText _editCountry;
	private EditText _editArea;
	private EditText _editLocal;
	/**
	 * Location of the last looked-up number; null before the first lookup.
	 */
	private PhoneNumberLocation _location;
	private TextView _labelNumberInfo;
	private TextView _labelInfoTitle;
	private TextView _labelInfoText;
	private View _sectionInfo;
	/**
	 * Last converted number; null until the first text change. Compared with each new conversion
	 * to detect changes.
	 */
	private String _e164Number;
	/**
	 * Kept in a field so the dismiss listener can read the user's choice.
	 */
	private DialogCountrySelection _countryDialog;
	private DialogAreaSelection _areaDialog;
		
	public DialogDialAssist(Context context) {
		super(context);
		// Only configures the window here; the child views are looked up in onCreate, after the
		// content view exists.
		init();
	}

	public DialogDialAssist(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	public ReturnType getReturnType() {
		return _returnType;
	}
	
	public String getNumber() {
		return _e164Number;
	}
	
	private void init() {
		setTitle(R.string.TitleDialAssistent);
		getWindow().setBackgroundDrawableResource(R.color.transparent20);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);				
	}
	
	private void initChildren() {
		_editCountry = (EditText)findViewById(R.id.view_dialog_dialassist_edit_country);
		_editArea = (EditText)findViewById(R.id.view_dialog_dialassist_edit_area);
		_editLocal = (EditText)findViewById(R.id.view_dialog_dialassist_edit_local);
		_labelNumberInfo = (TextView)findViewById(R.id.view_dialog_dialassist_number_info);
		_labelInfoTitle = (TextView)findViewById(R.id.view_dialog_dialassist_label_info);
		_labelInfoText = (TextView)findViewById(R.id.view_dialog_dialassist_label_infotext);
		_sectionInfo = findViewById(R.id.view_dialog_dialassist_section_info);
		initActionListeners();
	}
	
	private void initActionListeners() {
		setOnKeyListener(new OnThisKeyListener());
					
		_editCountry.addTextChangedListener(new OnNumberTextChanged());
		_editArea.addTextChangedListener(new OnNumberTextChanged());
		_editLocal.addTextChangedListener(new OnNumberTextChanged());
		
		_labelNumberInfo.setOnClickListener(new OnNumberInfoClickListener());
		
		_editCountry.setOnFocusChangeListener(new OnThisFocusChangeListener());
		_editArea.setOnFocusChangeListener(new OnThisFocusChangeListener());
		_editLocal.setOnFocusChangeListener(new OnThisFocusChangeListener());
		
		_editCountry.setOnClickListener(new OnCountryClickListener());
		_editArea.setOnClickListener(new OnAreaClickListener());
	}
	
	/**
	 * Joins the three fields; for example, "+49", "30" and "123" give "+4930123". Empty country
	 * text with "30" and "123" gives "30123", which becomes "+30123". Returns true when there was
	 * no earlier number or the conversion differs from it.
	 */
	private boolean updateNumber() {
		boolean changed = false;
		
		String numberString = _editCountry.getText().toString() + _editArea.getText().toString() + _editLocal.getText().toString();

		if(numberString.startsWith("+") == false)
			numberString = '+' + numberString;
		
		final String oldNumber = _e164Number;
		_e164Number = PhoneNumberConverter.instanceE164().convert(numberString, false);
		if(oldNumber == null || oldNumber.equals(_e164Number) == false)
			changed = true;		

		return changed;		
	}
	
	/**
	 * Rewriting the fields in updateEditTexts fires this method again; the changed check stops
	 * further lookups once the converted number stays the same.
	 */
	private void onNumberTextChanged() {		
		boolean changed = updateNumber();		
		if(changed == false)
			return;
		// A number over the limit gets a toast and a vibration, with no lookup and no UI refresh.
		if(!handleNumberTooLong()) {					
			LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {				
				@Override
				public boolean run() {
					// Runs inside the task. The result lands in _location, which updateGui reads
					// in the positive runnable.
					_location = PhoneNumberAnalysis.instance().getLocation(getContext(), _e164Number);	
					return true;
				}
				
				@Override
				public int getResultCode() {
					return 0;
				}
			});		
			task.setPositiveRunnable(new Runnable() {				
				@Override
				public void run() {
					updateGui();
				}
			});
			task.setDialogDelay(200L);
			task.run();			
		}		
	}

	/**
	 * With no location the label is cleared and shows the search icon. A location with an empty
	 * country field also gets empty text and a null flag.
	 */
	private void updateNumberInfo() {
		if(_location == null) {
			_labelNumberInfo.setText("");
			DrawableExtra.addFlagLeftOfView(getContext(), _labelNumberInfo, null, R.drawable.std_icon_search);
			return;
		}
				
		String infoText = "";
		Country country = null;
		if(_editCountry.getText().length() > 0) {
			infoText = _location.toString();
			country = _location.country;
		}
		_labelNumberInfo.setText(infoText);		
		DrawableExtra.addFlagLeftOfView(getContext(), _labelNumberInfo, country, R.drawable.std_icon_search);
	}
	
	/**
	 * updateFocus runs last, so its focus choice wins over the focus request in
	 * updateEnabeledStates. The focus listener then refreshes the title and info text again for
	 * the field that gains focus.
	 */
	private void updateGui() {
		updateNumberInfo();
		updateEnabeledStates();
		updateEditTexts();
		updateCursorPositions();
		updateInfoText();
		updateTitle();
		updateFocus();
	}
	
	/**
	 * Moves focus forward: to the local field when an area is known, else to the area field when
	 * only a country is known and the country field has text. Otherwise focus stays where it is.
	 */
	private void updateFocus() {
		if(_location != null) {
			if(_location.area != null) {
				_editLocal.requestFocus();
			} else if(_location.country != null && _editCountry.length() > 0) {
				_editArea.requestFocus(); 
			}
		}
	}
	
	/**
	 * Three checks run in order, and later ones override earlier ones. With no country, only the
	 * country field is enabled and focused. With a country and area text such as "30", all three
	 * fields are enabled.
	 */
	private void updateEnabeledStates() {
			
		if(_location == null || _location.country == null) {
			_editCountry.setEnabled(true);
			_editArea.setEnabled(false);
			_editLocal.setEnabled(false);
			_editCountry.requestFocus();
		}
		
		if(_location != null && _location.country != null &&
				_editCountry.getText().length() > 0) {
				_editCountry.setEnabled(true);
				_editArea.setEnabled(true);
				
				if(_location == null || _location.country == null || _editArea.getText().length() == 0) {
					_editLocal.setEnabled(false);
				}
		}
		
		if(_location != null && _location.country != null && _editArea.getText().length() != 0) {
			_editCountry.setEnabled(true);
			_editArea.setEnabled(true);
			_editLocal.setEnabled(true);
		}
	}
	
	/**
	 * Puts each caret at the end of its text, since setText can leave it elsewhere.
	 */
	private void updateCursorPositions() {
		_editCountry.setSelection(_editCountry.getText().length());
		_editArea.setSelection(_editArea.getText().length());
		_editLocal.setSelection(_editLocal.getText().length());		
	}
	
	private void updateEditTexts() {
		if(_location == null ||
				StringExtra.isNullOrEmpty(_e164Number) ||
				_location.country == null ||
				_editCountry.getText().length() == 0) {
			return;
		}
		// The country field is rewritten first, because getAreaPartOfNumber and
		// getLocalPartOfNumber search the number for this new text. Each setText also fires the
		// text watcher.
		_editCountry.setText("+" + Integer.toString(_location.country.getCode()));		
		// With a known area code of 30 and the number "+4930123", the area is "30" and the local
		// part is "123". Without an area, the area field takes the whole rest of the number and
		// the local part ends up empty.
		final String areaPart = _location.area != null ? 
				Integer.toString(_location.area.getCode()) : 
					getAreaPartOfNumber();		
		final String localPart = getLocalPartOfNumber(areaPart);
		_editArea.setText(areaPart);
		_editLocal.setText(localPart);
	}
	
	/**
	 * The step number follows the focused field; with no field focused, the title is the base name
	 * plus a trailing space.
	 */
	private void updateTitle() {		
		String stepString = getContext().getString(R.string.TitleDialAssistent) + " ";		
		if(_editCountry.hasFocus()) {
			stepString += "1 - " + getContext().getString(R.string.DialAssistCountryCode);
		} else if (_editArea.hasFocus()) {
			stepString += "2 - " + getContext().getString(R.string.DialAssistAreaCode);
		} else if (_editLocal.hasFocus()) {
			stepString += "3 - " + getContext().getString(R.string.DialAssistLocalNumber);
		}
		setTitle(stepString);
	}
	
	/**
	 * Hides the info section when none of the three fields has focus.
	 */
	private void updateInfoText() {		
		int visibility = View.VISIBLE;
		String title = "";
		String text = "";
		if(_editCountry.hasFocus()) {
			title = getContext().getString(R.string.DialAssistCountryCode);
			text = getContext().getString(R.string.DialAssistCountryCodeInfo);
		} else if (_editArea.hasFocus()) {
			title = getContext().getString(R.string.DialAssistAreaCode);
			text = getContext().getString(R.string.DialAssistAreaCodeInfo);
		} else if(_editLocal.hasFocus()) {
			title = getContext().getString(R.string.DialAssistLocalNumber);
			text = getContext().getString(R.string.DialAssistLocalNumberInfo);					
		}
		else {
			visibility = View.GONE;
		}
		
		_labelInfoTitle.setText(title);
		_labelInfoText.setText(text);
		_sectionInfo.setVisibility(visibility);
	}
	
	/**
	 * Returns everything after the first occurrence of the country text; for example, "+4930123"
	 * with "+49" gives "30123". Returns empty when there is no number or the text is not found.
	 */
	private String getAreaPartOfNumber() {
		String areaPart = "";
		if(!StringExtra.isNullOrEmpty(_e164Number)) {
			final String countryPart = _editCountry.getText().toString();
			final int index = _e164Number.indexOf(countryPart);
			if(index < 0) {
				return areaPart;
			}
			final int start = index + countryPart.length();
			areaPart = _e164Number.substring(start);
		} 
		return areaPart;
	}
	
	/**
	 * Returns what follows the country and area text; for example, "+49" plus "30" in "+4930123"
	 * leaves "123".
	 */
	private String getLocalPartOfNumber(String areaPart) {
		String localPart = "";
		if(!StringExtra.isNullOrEmpty(_e164Number)) {
			final String countryAndArea = _editCountry.getText().toString() + areaPart;
			final int index = _e164Number.indexOf(countryAndArea);
			if(index < 0) {
				return localPart;
			}
			final int start = index + countryAndArea.length();
			localPart = _e164Number.substring(start);
		}
		return localPart;
	}
	
	/**
	 * The limit of 35 characters counts the leading "+".
	 */
	private boolean handleNumberTooLong() {
		boolean numberTooLong = false;
		if(_e164Number.length() > 35) {
		    Toast toast = Toast.makeText(this.getContext(), "Number is too long.", Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.TOP, 0, 0);
		    Notifier.instance().vibrate(getContext());
		    toast.show();
		    numberTooLong = true;
		}
		return numberTooLong;		
	}

	/**
	 * Del on an empty local field steps back to the area field, and on an empty area field back to
	 * the country field.
	 */
	private void handleDelPressed() {		
		if(_editLocal.hasFocus() && _editLocal.getText().length() == 0) {
			_editArea.requestFocus();
		}
		else if(_editArea.hasFocus() && _editArea.getText().length() == 0) 
			 _editCountry.requestFocus();	
	}
	
	/**
	 * Enter moves only into a field that is enabled, and closes with Positive from the local
	 * field. It always returns true, so the key counts as handled.
	 */
	private boolean handleEnterPressed() {		
		if(_editCountry.hasFocus() && _editArea.isEnabled()) {
			_editArea.requestFocus();
		} else if (_editArea.hasFocus() && _editLocal.isEnabled()) {
			_editLocal.requestFocus();
		} else if (_editLocal.hasFocus()) {
			close(ReturnType.Positive);						
		}
		updateCursorPositions();		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The content view must be set before initChildren looks up views. updateGui then starts
		// with a null location, which leaves only the country field enabled and focused.
		setContentView(R.layout.view_dialog_dialassist);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		openSoftKeyboard();
		initChildren();		
		updateGui();
	}
	
	/**
	 * Toggles the keyboard away, preselects the current country if one is known, and relies on the
	 * dismiss listener to write the choice back.
	 */
	private boolean showCountryDialog() {
		resetInputMethod();
		_countryDialog = new DialogCountrySelection(getContext());
		if(_location != null && _location.country != null) {
			_countryDialog.setSelection(_location.country);			
		}
		_countryDialog.setOnDismissListener(new OnCountryDialogDismissListener());

		_countryDialog.show();							
		return true;
	}
	
	private boolean showAreaDialog() {
		if(_location != null && _location.country != null) {
			// The country here comes from the area codes provider, not from _location; the dialog
			// opens only if that country has areas.
			Country country = PhoneNumberAnalysis.instance().getAreaCodesProvider().getCurrentCountry();
			if(country.getAreas().size() > 0) {				
				resetInputMethod();
				_areaDialog = new DialogAreaSelection(getContext(), country);
				_areaDialog.setOnDismissListener(new OnAreaDialogDismissListener());
				_areaDialog.show();
			} else {
				Ln.d("fc_tmp", "Show area selection dialog: no areas avaialable");
			}
		} else {
			Ln.d("error", "DialAssist - country is not set");
		}
		return true;
	}
	
	/**
	 * toggleSoftInput flips the keyboard state, so the calls are paired. The keyboard is opened in
	 * onCreate and after each selection dialog, and toggled back before a selection dialog opens
	 * and on close.
	 */
	private void openSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private void resetInputMethod() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}
	
	/**
	 * The return type is set before dismiss, so onStop sees a value other than None and does not
	 * toggle the keyboard a second time.
	 */
	private void close(ReturnType ret) {
		_returnType = ret;
		resetInputMethod();
		dismiss();
	}
	
	/**
	 * Covers dismissals that did not go through close, whose return type is still None; close has
	 * already toggled the keyboard otherwise.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(_returnType == ReturnType.None)
			resetInputMethod();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ends the dialog as Negative; other keys are left to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(ReturnType.Negative);
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only on key release. Del still returns false, so the focused field also processes the
	 * deletion, while a released Enter is consumed.
	 */
	private class OnThisKeyListener implements OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				//Del key:
				if(event.getAction() == KeyEvent.ACTION_UP) {
					handleDelPressed();
				}
			}
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if(event.getAction() == KeyEvent.ACTION_UP) {
					return handleEnterPressed();
				}
			}
			return false;
		}
	}
	
	private class OnThisFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Refreshes only for the field that gains focus, not the one that loses it.
			if(hasFocus) {
				updateInfoText();
				updateTitle();
			}
		}
	}
	
	private class OnNumberTextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			onNumberTextChanged();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {			
		}		
	}
	
	private class OnNumberInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showCountryDialog();
		}		
	}
	
	private class OnCountryDialogDismissListener implements Dialog.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			openSoftKeyboard();
			if(_countryDialog != null) {
				Country country = _countryDialog.getSelection();
				if(country != null) {					
					// Posting to the handler defers the write; setting the text then re-runs
					// onNumberTextChanged for the new country code.
					_handler.post(new SetTextRunnable(_editCountry, "+" + Integer.toString(country.getCode())));
				}
			}
		}		
	}
	
	private class OnAreaDialogDismissListener implements Dialog.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			openSoftKeyboard();
			if(_areaDialog != null) {
				Area area = _areaDialog.getSelection();
				if(area != null) {					
					// Same deferral as for the country; the area code goes in as plain digits
					// without "+".
					_handler.post(new SetTextRunnable(_editArea, Integer.toString(area.getCode())));
				}
			}
		}		
	}
	
	private class OnCountryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showCountryDialog();			
		}
	}
	
	private class OnAreaClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showAreaDialog();			
		}
	}

}
