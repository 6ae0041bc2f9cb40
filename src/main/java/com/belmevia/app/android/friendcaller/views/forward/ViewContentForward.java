/*
 * Provides the call-forwarding form: a phone number box, a label showing the number's E.164 form,
 * and an on/off radio group. Each text change refreshes the label and switches the radio on or off
 * depending on whether the number converts to a non-empty string. getCallForward builds a
 * CallForward from the radio state and the converted number. When off, the form counts as valid.
 * When on, the base class's required-field and validator checks decide, and the header's save
 * button follows that result.
 */
package com.belmevia.app.android.friendcaller.views.forward;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextView;
import com.belmevia.lib.android.friendcaller.common.CallForward;
import com.belmevia.lib.android.friendcaller.inputvalidation.PhonenumberValidator;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewContentForward extends BaseContent{
    private LabeledTextBox _editPhonenumber;
    private LabeledTextView _textViewNormalized;
    private RadioGroup _rgOnOff;
    private CallForward _data;
    
    
    /**
     * One E.164 converter is shared by every conversion in this view.
     */
    private final PhoneNumberConverter _numberConverter = PhoneNumberConverter.instanceE164();
    
    public ViewContentForward(Context context, AttributeSet attrs) {
        super(context, attrs);
    } 
    
    private void initChildren(){
        _editPhonenumber = (LabeledTextBox)findViewById(R.id.content_forward_edit_phonenumber);
        _textViewNormalized = (LabeledTextView)findViewById(R.id.content_forward_textview_normalized);
        _rgOnOff = (RadioGroup)findViewById(R.id.view_content_forward_labeled_onoff_rg_onoff);
        
        _editPhonenumber.getTextBox().setInputType(InputType.TYPE_CLASS_PHONE);
        
        initActionListeners();
        initRequiredControls();
        initValidators();
    }
    
    private void initRequiredControls() {
        addRequiredControl(_editPhonenumber);        
       
    }
    
    private void initValidators(){
        String invalidPhoneNumberHint = getResources().getString(R.string.InvalidHintPhonenumber);
        String defaultCountryCode = getResources().getString(R.string.defaultCountryCode);
        
        _editPhonenumber.setOnTextChangeValidator(new PhonenumberValidator(invalidPhoneNumberHint, defaultCountryCode), true);
    }

    private void initActionListeners(){
        _editPhonenumber.getTextBox().addTextChangedListener(new OnPhonenumberTextChangeListener());
        _rgOnOff.setOnCheckedChangeListener(new OnEnabledCheckChangedListener());
    }
    
    @Override
    protected void onFinishInflate() {
        // The children are found and wired before super.onFinishInflate runs.
        initChildren();
        
        super.onFinishInflate();
    }
    
    public CallForward getCallForward(){
        // Only the "on" button counts as on, so no selection at all is read as off.
        boolean isOn = _rgOnOff.getCheckedRadioButtonId() == R.id.view_content_forward_labeled_onoff_radio_on;
        // The stored number is the converted E.164 form, not the raw text the user typed.
        return new CallForward(isOn, getE164Number());
    }
    
    public void setData(CallForward data, boolean doRefresh){
        _data = data;
        if(doRefresh)refresh();
    }
    
    public void setData(CallForward data){
        setData(data, true);
    }
    
    private void refresh(){
        // With null data nothing is refreshed. The assert only fires when assertions are enabled.
        if(_data == null) assert false;
        else{
            String forwardTo = StringExtra.toNiceString(_data.getForwardTo());
            _editPhonenumber.setText(forwardTo);
            

            // Forwarding is shown as on only when the stored number is non-empty and the data's
            // flag is set. For example, a set flag with an empty number leaves the radio on off.
            boolean checkOn = (StringExtra.isNullOrEmpty(forwardTo)) ? false : _data.isEnableForward();
            
            checkOn(checkOn);

            updateNormalizedNumber();
        }
    }
    
    private void checkOn(boolean isOn){
        int checkedId = (isOn)
                ? R.id.view_content_forward_labeled_onoff_radio_on
                : R.id.view_content_forward_labeled_onoff_radio_off;
        
        // check() fires the group's change listener when the selection changes, which re-evaluates
        // the save button.
        _rgOnOff.check(checkedId);
    }
    
    private boolean isOnChecked(){
        return _rgOnOff.getCheckedRadioButtonId() == R.id.view_content_forward_labeled_onoff_radio_on;
    }
    
    private boolean isOffChecked(){
        return !isOnChecked();
    }

    public void close(){
        ((Activity)getContext()).finish();        
    }
    
  

    @Override
    protected boolean isValid() {
        // An off selection skips the number checks, so forwarding can be switched off with an
        // empty or invalid box.
        return isOffChecked() ? true : super.isValid();
    }

    @Override
    protected void onValidation(boolean isValid) {
        enableSaveButton(isValid());        
    }

    
    private void enableSaveButton(boolean enable){
        BaseView baseView = getBaseView();
        // Skips the update when no base view is available.
        if(getBaseView() != null){
            baseView.getHeader().getButtonRight().setEnabled(enable);
            baseView.getHeader().requestLayout();
        }
    }
    
    private class OnPhonenumberTextChangeListener implements TextWatcher{
        
        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {}

        /**
         * Each edit recomputes the label and overrides any manual on/off choice through
         * autoEnable.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNormalizedNumber();
            autoEnable();
        }
        
    }
    
    private class OnEnabledCheckChangedListener implements RadioGroup.OnCheckedChangeListener{

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            enableSaveButton(isValid());            
        }
    }

    private void updateNormalizedNumber(){
        
        // The label appears only when the box is non-empty and its text differs from its E.164
        // form. If the typed text already equals the converted value, the label is hidden.
        if(!StringExtra.isNullOrEmpty(_editPhonenumber.getText()) && !isPhoneNumberNormalized()){
            _textViewNormalized.setVisibility(View.VISIBLE);
            
            String e164Number = _numberConverter.convert(_editPhonenumber.getText());
            _textViewNormalized.setText(e164Number);
        }
        else{
            _textViewNormalized.setVisibility(View.GONE);
        }
    }
    
    private boolean isPhoneNumberNormalized(){
        // The text counts as normalized when it is exactly equal to its converted form.
        String e164Number = _numberConverter.convert(_editPhonenumber.getText());
        
        return _editPhonenumber.getText().equals(e164Number);
    }
    
   
    private String getE164Number() {
        String e164Number = _numberConverter.convert(_editPhonenumber.getText());
       
        return StringExtra.toNiceString(e164Number);
    }
    
    private void autoEnable(){
        // An empty converted number switches forwarding off, and any other value switches it on.
        if(StringExtra.isNullOrEmpty(getE164Number())){
            checkOn(false);
        }
        else{
            checkOn(true);
        }
    }
    
   
    
}
