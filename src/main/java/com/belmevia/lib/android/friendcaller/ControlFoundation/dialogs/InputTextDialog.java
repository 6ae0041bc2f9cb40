/*
 * Dialog with one text field and a positive and a negative button. Every text change re-runs
 * internalValidate, stores the result, enables the positive button only when the result is valid,
 * and puts a valid or invalid icon at the right edge of the field. Subclasses supply the title
 * through createTitle and can set a validator or override internalValidate. Either button reports
 * its outcome and the current text to the single close listener, then dismisses.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;

public class InputTextDialog extends Dialog {
    
    protected final static int __validIconId = R.drawable.std_validation_icon_valid;
    protected final static int __invalidIconId = R.drawable.std_validation_icon_invalid;
    
    private EditText _editInput;
    private Button _buttonPositive;
    private Button _buttonNegative;
    
    private Drawable _validIcon;
    private Drawable _invalidIcon;

    private IValidator _validator;
    /**
     * Starts as not valid until onCreate runs the first validation.
     */
    private ValidationResult _lastValidationResult = new ValidationResult(false);
    
    /**
     * Holds one listener only; setCloseListener replaces any earlier one.
     */
    private OnDialogCloseListener _closeListeners = null;    

    private final int _inputType;
    
    
    public InputTextDialog(Context context, int inputType){
        super(context);       
        
        _inputType = inputType;
        
        // createTitle is a virtual call made during construction, so an override runs before its
        // own class's fields are set.
        setTitle(createTitle());        
        // Must come before initChildren, which looks up views from this layout.
        setContentView(R.layout.std_input_text_dialog);
        
        initChildren();
    }

    public InputTextDialog(Context context) {
        this(context, EditorInfo.TYPE_CLASS_TEXT);
    }

    
    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The first validation happens here rather than on a text change, so an empty field that
        // fails validation starts with the positive button disabled.
        validate();
    }
    
    protected String createTitle() {
        return "Title";
    }
    
    
    private void initChildren() {
        _editInput = (EditText)findViewById(R.id.std_input_text_dialog_edittext);
        _buttonPositive = (Button)findViewById(R.id.std_input_text_dialog_button_positive);
        _buttonNegative = (Button)findViewById(R.id.std_input_text_dialog_button_negative);
        
        _editInput.setInputType(_inputType);
        
        initValidationIcons();
        initActionListeners();
        
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_editInput, 0);
    }
    
    private void initActionListeners() {
        _buttonPositive.setOnClickListener(new OnPositiveButtonClickListener());
        _buttonNegative.setOnClickListener(new OnNegativeButtonClickListener());
        _editInput.addTextChangedListener(new OnEditInputChangeListener());
    }
        
    private void initValidationIcons() {
        _validIcon = getContext().getResources().getDrawable(__validIconId);
        _invalidIcon = getContext().getResources().getDrawable(__invalidIconId);
        
        adjustIconBoundsToFitLine(_validIcon);
        adjustIconBoundsToFitLine(_invalidIcon);
        
    }
    
    /**
     * Scales the icon to the field's line height and keeps its aspect ratio. For example, with a
     * line height of 40 and an icon of 30 wide by 20 high, the factor is 40/20 = 2, which gives
     * bounds of 0,0,60,40.
     */
    private void  adjustIconBoundsToFitLine(Drawable icon) {
        float iconWidthAdjustFactor = (float)_editInput.getLineHeight() / icon.getIntrinsicHeight();
        float iconWidth = icon.getIntrinsicWidth() * iconWidthAdjustFactor;
        
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds have to be set
        // here first.
        icon.setBounds(0, 0, Math.round(iconWidth), _editInput.getLineHeight());
    }
        
    public void setValidator(IValidator validator) {
        _validator = validator;
    }
    
    public IValidator getValidator() { return _validator; }
    
    public String getInputText() {
        return _editInput.getText().toString();
    }
 
    public EditText getInput() {
        return _editInput;
    }
    
    public boolean isValid() { 
        return _lastValidationResult.isValid(); 
    }
    
    public void setCloseListener(OnDialogCloseListener listener) {
        _closeListeners = listener;
    }
    
    private void notifyCloseListener(DialogResult result) {
        // With no listener set, closing only dismisses.
        if(_closeListeners != null) {
            _closeListeners.onDismiss(result, _editInput.getText().toString());
        }
    }
    
    private void validate() {
        _lastValidationResult = internalValidate();

        _buttonPositive.setEnabled(_lastValidationResult.isValid());
        
        updateValidatorIcon();
    }
    
    
    
    /**
     * Without a validator the icon is never set. A result that is neither valid nor invalid leaves
     * the previous icon in place.
     */
    private void updateValidatorIcon() {
        if(_validator != null) {
            if(_lastValidationResult.isValid()) {                
                _editInput.setCompoundDrawables(null, null, _validIcon, null);                
            }
            else if(_lastValidationResult.isInvalid()) {
                _editInput.setCompoundDrawables(null, null, _invalidIcon, null);
            }            
        }        
    }
    
    private class OnEditInputChangeListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so validation cost is paid on each keystroke.
            validate();
        }        
    }
    
    private class OnPositiveButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener is notified before dismiss, so it receives the text while the dialog is
            // still open.
            notifyCloseListener(DialogResult.Positive);
            InputTextDialog.this.dismiss();          
        }        
    }
    
    private class OnNegativeButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The negative button reports Close, not Negative.
            notifyCloseListener(DialogResult.Close);
            InputTextDialog.this.dismiss();          
        }        
    }
    
    /**
     * Default check: the validator's verdict on the current text, or Valid when there is no
     * validator.
     */
    protected ValidationResult internalValidate() {
        return _validator != null ? _validator.validate(getInputText()) : ValidationResult.Valid;
    }

    protected EditText getEditInput() {
        return _editInput;
    }

    /**
     * Only swaps the reference; the listeners, input type and icons set in initChildren stay on
     * the original view.
     */
    protected void setEditInput(EditText editInput) {
        this._editInput = editInput;
    }

    protected Button getButtonPositive() {
        return _buttonPositive;
    }

    protected void setButtonPositive(Button buttonPositive) {
        this._buttonPositive = buttonPositive;
    }

    protected Button getButtonNegative() {
        return _buttonNegative;
    }

    protected void setButtonNegative(Button buttonNegative) {
        this._buttonNegative = buttonNegative;
    }
    
    
}
