/*
 * Keeps a phone number field, an info label and an area-browse button in step. Each text change is
 * converted to an E.164 string and looked up as a location, which sets the label, the flag icon
 * and the formatted text. The area part of a lookup can arrive later through a callback, which
 * checks the field again and then either repeats the lookup or applies the area. Clicking the
 * label opens a number-choice, country or area dialog; closing it writes a "+code" prefix into the
 * field, which starts the text-change path again. UI work is posted to the supplied Handler, and
 * _updateNumberInfoMutex keeps the text path and the area callback apart.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogAreaSelection;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogNumberChoice;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberAnalysis;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberFormatter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberLocation;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Area;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.extra.DrawableExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;

public class PhoneNumberInputHandler {

	private EditText _editNumber;
	private TextView _labelNumberInfo;
	private Button _buttonBrowseAreas;
	private Handler _handler;
	private PhoneNumberLocation _currentLocation ;
	private String _e164Number;
	/**
	 * Used both for the text-change path and for the area callback, so the two produce comparable
	 * E.164 strings from the same field text.
	 */
	private PhoneNumberConverter _numberConverter = PhoneNumberConverter.instanceE164();
	private DialogNumberChoice _dialogNumberChoice;
	private DialogCountrySelection _dialogCountrySelection;
	private DialogAreaSelection _dialogAreaSelection;
	/**
	 * Lock shared by handleEditNumberTextChanged and onExtractAreaFinished so their reads of the
	 * field and updates of the location state don't interleave.
	 */
	private Object _updateNumberInfoMutex = new Object();

	
	/**
	 * Passed to every getLocation call; it is called back once the area part of that lookup is
	 * done, possibly after getLocation has returned.
	 */
	PhoneNumberAnalysis.IExtractAreaCallback _extratAareaListener = new OnExtractedArea();
	
	private OnEventListener<String> _onDefaultCountryCodeChangedListner = new OnDefaultCountryCodeChangedListener();
	 
	
	/**
	 * The handler is used to post label, text and button updates. Listeners are attached at once,
	 * so the first edit already starts a lookup.
	 */
	public PhoneNumberInputHandler(EditText editNumber, TextView labelNumberInfo, Button buttonBrowsAreas, Handler handler){
		_editNumber 		= editNumber;
		_labelNumberInfo 	= labelNumberInfo;
		_buttonBrowseAreas 	= buttonBrowsAreas;
		_handler			= handler;
		initActionListeners();
	}
	
	private void initActionListeners(){
		_labelNumberInfo.setClickable(true);
		
		// Added to a shared handler and not removed in this class, so this instance keeps getting
		// default-country changes while that handler holds it.
		PhoneNumberConverter.getDefaultCountryChangedHandler().addListener(_onDefaultCountryCodeChangedListner);
		
		_labelNumberInfo.setOnClickListener(new OnNumberInfoClicked());

		_editNumber.addTextChangedListener(new OnEditNumberTextChanged());
		_buttonBrowseAreas.setOnClickListener(new OnSearchClicked());
	}

	/**
	 * Stays null until the first text change, update call or default-country event has run a
	 * conversion.
	 */
	public String getE164Number(){
		return _e164Number;
	}
	
	/**
	 * forceRenewArea skips the unchanged-number check. A null handler applies the location
	 * directly on the calling thread; otherwise the update is posted.
	 */
	private void handleEditNumberTextChanged(boolean forceRenewArea, Handler handler){
		synchronized (_updateNumberInfoMutex) {
			String new164Number = _numberConverter.convert(_editNumber.getText().toString());
			// The null check makes the first call always do a lookup. If the new text converts to
			// the same number, only the button is refreshed. This early return also stops the
			// setText in handleLocationUpdated from starting a second lookup, as long as the
			// formatted text converts to the same number.
			if(!forceRenewArea && _e164Number != null && 
					StringExtra.toNiceString(new164Number).equals(
							StringExtra.toNiceString(_e164Number))){
				handleBrowseAreasButtonState(_currentLocation);
				return;
			}
			else{
				_e164Number = new164Number;
				// The button is hidden while a lookup runs; handleBrowseAreasButtonState shows it
				// again once the state allows.
				_buttonBrowseAreas.setVisibility(View.GONE);
				PhoneNumberLocation location = PhoneNumberAnalysis.instance().getLocation(getContext(), 
						_e164Number, _extratAareaListener);
				
				if(handler != null){
					handler.post(new UpdateNumberInfoRunnable(location));
				}
				else{
					handleLocationUpdated(location);
				}
			}
		}

	}
	
	/**
	 * The button is shown only when the country is known but the area is not, the area data is not
	 * still loading, and the provider's current country has at least one area. The result is
	 * posted because the area callback may call this off the UI thread.
	 */
	private void handleBrowseAreasButtonState(PhoneNumberLocation location){
		boolean enabled = ((location != null) && (location.country != null) && (location.area == null));
		
		final boolean isAreaProviderLoading = Country.isDeserializationRunning();
		final Country currentArea = PhoneNumberAnalysis.instance().getAreaCodesProvider().getCurrentCountry();
		final boolean isValidProvider = 
				(currentArea != null) && (!currentArea.getAreas().isEmpty());
		
		enabled = enabled && !isAreaProviderLoading && isValidProvider;
		
		_handler.post(new SetVisibilityRunnable(_buttonBrowseAreas, 
				enabled ? View.VISIBLE : View.GONE));
	}
	
	private void handleLocationUpdated(PhoneNumberLocation location){
		// Stored before anything else, because the dialogs, the button and the label-click path
		// all read _currentLocation.
		_currentLocation = location;
		String infoCountry = StringExtra.toNiceString(location);
		_labelNumberInfo.setText(infoCountry);
		
		final String rawNumber = _editNumber.getText().toString();
		final String formattedNumber = PhoneNumberFormatter.instance().format(rawNumber, location);
			
		// setText fires afterTextChanged again, which runs handleEditNumberTextChanged with the
		// reformatted text.
		_editNumber.setText(formattedNumber);
		// Puts the cursor at the end, because replacing the text would otherwise move it.
		_editNumber.setSelection(formattedNumber.length(), formattedNumber.length());
		
		handleCountryIcon(location);
		handleBrowseAreasButtonState(location);
	}
	
	private void handleCountryIcon(PhoneNumberLocation location){
		final Country country = (location == null) ? null : location.country;
		DrawableExtra.addFlagLeftOfView(getContext(), _labelNumberInfo, country, R.drawable.std_icon_search);
	}
	
	private Context getContext(){
		return _editNumber.getContext();
	}
	
	/**
	 * This locks on the instance, not on _updateNumberInfoMutex. The dialog uses the provider's
	 * current country, not _currentLocation.country.
	 */
	synchronized private void handleBrowseArea() {
		if(_currentLocation != null && _currentLocation.country != null){
			Country country = PhoneNumberAnalysis.instance().getAreaCodesProvider().getCurrentCountry();
			if (country != null){
				_dialogAreaSelection = new DialogAreaSelection(getContext(), country);
				_dialogAreaSelection.setOnDismissListener(new OnAreaDialogDismissListener());
				_dialogAreaSelection.show();
			}
		}
	}
	
	/**
	 * A chosen area replaces the field with "+", the country code and the area code; for example,
	 * 49 and 30 give "+4930". Any exception is printed and swallowed.
	 */
	synchronized private void handleAreaDialogDismissed(){
		try{
			if(_dialogAreaSelection != null && 
					(_currentLocation != null) && (_currentLocation.country != null)){
					Area area = _dialogAreaSelection.getSelection(); 
					if (area != null) {
						_editNumber.setText("+" + _currentLocation.country.getCode() + area.getCode());
					}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * With a known country the user first picks what to change; without one, the country dialog
	 * opens directly.
	 */
	private void handleNumberInfoClicked(){
		if((_currentLocation != null) && (_currentLocation.country != null)){
			_dialogNumberChoice = new DialogNumberChoice(getContext(), _currentLocation.country);
			_dialogNumberChoice.setOnDismissListener(new OnNumberChoiceDismissListener());
			_dialogNumberChoice.show();
		}
		else{
			handleBrowseCountry(false);
		}
	}
	
	public void handleBrowseCountry(boolean forceSetDefault){

		_dialogCountrySelection = new DialogCountrySelection(getContext(), forceSetDefault, true); 
		_dialogCountrySelection.setOnDismissListener(new OnCountryDialogDismissListener());
		
		// Preselects the current country, which may itself be null when only the area is missing.
		if(_currentLocation != null){
			_dialogCountrySelection.setSelection(_currentLocation.country);
		}
		_dialogCountrySelection.show();
	}
	
	/**
	 * Runs directly on dismissal without posting. Country reopens the country dialog, Area opens
	 * the area dialog, and any other result does nothing.
	 */
	private void handleNumberChoiceDismiss(){
		if(_dialogNumberChoice != null){
			DialogNumberChoice.Result result = _dialogNumberChoice.getResult();
			switch(result){
			case Country:
				handleBrowseCountry(false);
				break;
			case Area:
				handleBrowseArea();
				break;
			default:
				break;
			}
		}
	}
	
	synchronized private void handleCountryDialogDismissed(){
		if(_dialogCountrySelection != null){
			Country country = _dialogCountrySelection.getSelection();
			// Writes to the field only when the user picked the country by hand, so a preset
			// selection does not overwrite the number.
			if(country != null && (_dialogCountrySelection.isItemSelectedByHand())){
				_editNumber.setText("+" + country.getCode());
			}
		}
	}

	/**
	 * Posted by the area callback to repeat the lookup with forceRenewArea set once the field has
	 * changed.
	 */
	private class HandleEditNumberTextChanged implements Runnable{
		
		private boolean _forceRenewArea; 
		
		public HandleEditNumberTextChanged(boolean forceRenewArea) {
			_forceRenewArea = forceRenewArea;
		}

		@Override
		public void run() {

			handleEditNumberTextChanged(_forceRenewArea, _handler);
		}
		
	}
	/**
	 * Carries one location to handleLocationUpdated on the handler's thread.
	 */
	private class UpdateNumberInfoRunnable implements Runnable{

		private PhoneNumberLocation _location;
		
		public UpdateNumberInfoRunnable(PhoneNumberLocation location){
			_location = location;
		}
		
		@Override
		public void run() {
			
			handleLocationUpdated(_location);
		}
		
	}
	
	public class OnCountryDialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Handle country dialog on UI-thread. 
			_handler.post(new Runnable(){
				@Override
				public void run() {
					handleCountryDialogDismissed();
				}
			});
		}
	}
	
	private class OnAreaDialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs the dismissal on the handler's thread, like the country dialog.
			_handler.post(new Runnable() { @Override public void run() {
				handleAreaDialogDismissed(); 
			} });
		}
	}
	
	
	private class OnNumberChoiceDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			handleNumberChoiceDismiss();
		}
	}
	
	private class OnNumberInfoClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			handleNumberInfoClicked();
		}
		
	}

	private class OnExtractedArea implements PhoneNumberAnalysis.IExtractAreaCallback{

		@Override
		public void onExtractAreaFinished(String e164Number, Area area) {

			boolean isNumberDirty = true;
			
			synchronized (_updateNumberInfoMutex) {
				// Converts the field as it is now, to compare it with the number this area result
				// was computed for.
				final String curr164Number = _numberConverter.convert(_editNumber.getText().toString());
				
				// For example, if the lookup ran for +4930 and the user has since typed more
				// digits, the strings differ and the lookup is repeated instead of applying a
				// stale area.
				if(curr164Number.equals(e164Number)){
					isNumberDirty = false;	
				}
				
				// If user has entered a new number, post this area change to ui responsibility 
				// to handle the new number first...
				if(isNumberDirty){
					_handler.post(new HandleEditNumberTextChanged(true));
				}
				// Ok, we can handle the found area for the current number now...
				else{
					PhoneNumberLocation newLocation = new PhoneNumberLocation();
					// Takes the country from the analysis's last result, not from
					// _currentLocation.
					newLocation.country = PhoneNumberAnalysis.instance().getLastCountry();
					newLocation.area 	= area; 
					
					// A found area triggers a full label and text update. With no area, only the
					// button is refreshed, which may now allow browsing.
					if(area != null){
						_handler.post(new UpdateNumberInfoRunnable(newLocation));
					}
					else{
						handleBrowseAreasButtonState(newLocation);
					}
				}	
			}
	
		}
		
	}
	
	private class OnEditNumberTextChanged implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Passes a null handler, so the location is applied at once inside the watcher.
			handleEditNumberTextChanged(false, null);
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

	/**
	 * Public entry point; the UI update is posted through _handler.
	 */
	public synchronized void update(boolean forceRenewArea) {
		// Handle number change / update immediately
		handleEditNumberTextChanged(forceRenewArea, _handler);
	}
	
	private class OnSearchClicked implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			handleBrowseArea();
		}
		
	}
	
	private class OnDefaultCountryCodeChangedListener implements OnEventListener<String>{

		@Override
		public void onEvent(String defaultCountryCode) {

			// A null or empty new default is ignored; otherwise the current number is looked up
			// again with forceRenewArea set.
			if(!StringExtra.isNullOrEmpty(defaultCountryCode)){
				handleEditNumberTextChanged(true, _handler);
			}
		}
		
	}
}
