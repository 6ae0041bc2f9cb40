/*
 * Editable text field with a label and inline validation. Two optional validators share one stored
 * result. The text-change validator runs on every edit; the commit validator runs on Enter
 * key-down, on focus loss and on demand, but only while the last result is valid or absent. Each
 * result swaps the right-side icon (valid, invalid or idle) and puts the error detail in the hint,
 * which shows only while the field has focus unless forced. XML attributes set the initial text,
 * password mode, line count and whether the label becomes the hint.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class LabeledTextBox extends LabeledInputControl {

    private IValidator _onTextChangeValidator = null;
    private IValidator _onCommitValidator = null;
    private EditText _textBox;
    private TextView _labelHint;
    /**
     * These are separate instances from the base-class drawables, because their bounds are
     * rescaled here to the text line height.
     */
    private Drawable _validIcon;
    private Drawable _invalidIcon;
    private Drawable _idleIcon;


    public LabeledTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.std_textbox, getControlView());
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initChildren();
        initEditText(context, attrs);
    }

    private void initChildren() {
        _textBox = (EditText) getControlView().findViewById(R.id.textbox);
        _labelHint = (TextView)getControlView().findViewById(R.id.std_label_validation_hint);

        // Clearing the ids keeps several text boxes inflated from the same layout from sharing one
        // id, so the saved text of one is not restored into another.
        _textBox.setId(View.NO_ID);
        _labelHint.setId(View.NO_ID);

        // Listeners are attached before the attributes are applied. The setText in
        // handleAttrEditText therefore fires the text watcher, which does nothing because no
        // validator is set yet.
        initActionListeners();
    }

    private void initActionListeners() {
        _textBox.setOnFocusChangeListener(new OnThisFocusChangeListener());
        _textBox.addTextChangedListener(new OnTextChangeListenerForValidation());
        _textBox.setOnKeyListener(new OnCommitListenerForValidation());
    }

    private void initEditText(Context context, AttributeSet attrs) {
        if (_textBox == null) {
            assert false;
            return;
        }
        TypedArray customAttrs = context.obtainStyledAttributes(
                attrs, com.belmevia.app.android.friendcaller.R.styleable.LabeledTextBox, 0, 0);
        handleAttrEditText(customAttrs);
        handleAttrPassword(customAttrs);
        handleAttrLines(customAttrs);
        handleAttrLabelAsHint(customAttrs);
        customAttrs.recycle();
        // This runs after the attributes, so the black color overrides any color from the layout.
        // The IME flag keeps the full-screen extract editor from replacing the field.
        _textBox.setTextColor(getResources().getColor(android.R.color.black));
        _textBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Icons are sized after the text attributes, using the line height at this moment; later
        // text size changes do not resize them.
        initValidationIcons();


    }

    private void initValidationIcons() {
        _validIcon = getResources().getDrawable(__validIconId);
        _invalidIcon = getResources().getDrawable(__invalidIconId);
        _idleIcon = getResources().getDrawable(__idleIconId);

        adjustIconBoundsToFitLine(_validIcon);
        adjustIconBoundsToFitLine(_invalidIcon);
        adjustIconBoundsToFitLine(_idleIcon);
    }

    private void adjustIconBoundsToFitLine(Drawable icon) {

        // Scales the icon to the line height while keeping its aspect ratio. Example: a line
        // height of 40 and an icon 30 wide and 20 high give a factor of 2, so the bounds become 60
        // by 40. setCompoundDrawables later draws with these explicit bounds.
        float iconWidthAdjustFactor = (float)_textBox.getLineHeight() / (float)icon.getIntrinsicHeight();
        float iconWidth = icon.getIntrinsicWidth() * iconWidthAdjustFactor;
        icon.setBounds(0, 0, Math.round(iconWidth), _textBox.getLineHeight());
    }

    private void handleAttrEditText(TypedArray customAttrs) {
        if (_textBox == null) {
            assert false;
            return;
        }
        String valueFromAttribute = customAttrs.getString(com.belmevia.app.android.friendcaller.R.styleable.LabeledTextBox_edittext);
        String oldValue = _textBox.getText().toString();
        // Without the attribute, the text from the layout is kept.
        String text = valueFromAttribute != null ? valueFromAttribute : oldValue;
        _textBox.setText(text);
    }

    private void handleAttrLabelAsHint(TypedArray customAttrs) {
        // The label is GONE (so getLabelWidth() returns 0) and its text becomes the hint.
        // The label text was already set by the LabeledControl constructor.
        boolean labelAsHint = customAttrs.getBoolean(com.belmevia.app.android.friendcaller.R.styleable.LabeledTextBox_labelAsHint, false);
        if (labelAsHint) {
            getLabel().setVisibility(View.GONE);
            String text = getLabel().getText().toString();
            Ln.d("fc_tmp", "LabeldTextBox: %s", text);

            _textBox.setHint(text);
        }
    }

    private String getLabelTextFromAttribute(TypedArray customAttrs) {
        String valueFromAttribute = customAttrs.getString(0);
        return valueFromAttribute != null ? valueFromAttribute : "";
    }

    private void handleAttrPassword(TypedArray customAttrs) {
        // Switches to masked password input.
        boolean password = customAttrs.getBoolean(com.belmevia.app.android.friendcaller.R.styleable.LabeledTextBox_password, false);
        if (password) {
            _textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
            _textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void handleAttrLines(TypedArray customAttrs) {
        // Values of 1 or less keep the layout's single-line setup.
        int lines = customAttrs.getInt(com.belmevia.app.android.friendcaller.R.styleable.LabeledTextBox_lines, 1);
        if (lines > 1) {
            _textBox.setSingleLine(false);
            _textBox.setLines(lines);
            _textBox.setVerticalScrollBarEnabled(true);
        }
    }


    public EditText getTextBox() {
        return _textBox;
    }

    public String getText() {
        // Returns null only when the text box was not found; otherwise the text passes through
        // StringExtra.toNiceString.
        return _textBox == null ? null : StringExtra.toNiceString(_textBox.getText().toString());
    }

    public void setText(String text) {
        if (_textBox == null) {
            assert false;
        } else {
            _textBox.setText(text);
        }
    }

    public void setOnTextChangeValidator(IValidator validator, boolean doInitialValidation) {
        _onTextChangeValidator = validator;
        // The initial run goes through validate(), so the icon, hint and listeners update at once;
        // a null validator skips it.
        if (doInitialValidation) {
            validate(validator, _textBox.getText().toString());
        }
    }

    public void setOnCommitValidator(IValidator validator, boolean doInitialValidation) {
        _onCommitValidator = validator;
        // Unlike forceValidationOfCommitValidator, this initial run does not require the current
        // result to be valid.
        if (doInitialValidation) {
            validate(_onCommitValidator, _textBox.getText().toString());
        }
    }


    public void forceValidationOfTextChangedValidator() {
        if (_onTextChangeValidator != null) {
            validate(_onTextChangeValidator, _textBox.getText().toString());
        }
    }

    public void forceValidationOfCommitValidator() {
        // Both validators write the same stored result, so an invalid text-change result blocks
        // commit validation until an edit makes it valid again. Example: if the text-change
        // validator reports invalid, pressing Enter runs nothing.
        if (isValid() && _onCommitValidator != null) {
            validate(_onCommitValidator, _textBox.getText().toString());
        }
    }

    @Override
    protected void onValidated(IValidator curValidator, ValidationResult result) {
        // Results that are neither valid nor invalid get the idle icon and a hidden hint.
        if (result.isValid()) {
            handleValidInput(result);
        } else if (result.isInvalid()) {
            handleInvalidInput(result);
        } else {
            handleIdleInput(result);
        }
    }

    public void injectValidationResult(IValidator validator, ValidationResult result, boolean fireValidationEvent) {
        // With fireValidationEvent false, only the stored result changes; the icon, hint,
        // listeners and last validator stay as they were. With true, handleValidationResult stores
        // the result again together with the validator.
        setLastValidationResult(result);
        if (fireValidationEvent) {
            handleValidationResult(validator, result);
        }
    }


    private void handleIdleInput(ValidationResult result) {
        _textBox.setCompoundDrawables(null, null, _idleIcon, null);
        showInvalidHint(false);

    }

    private void handleInvalidInput(ValidationResult result) {
        _textBox.setCompoundDrawables(null, null, _invalidIcon, null);
        // The detail is set before the visibility changes, so the hint never shows a previous
        // message. It appears only if the field has focus.
        _labelHint.setText(result.getDetail());
        showInvalidHint(true);
    }

    private void handleValidInput(ValidationResult result) {
        _textBox.setCompoundDrawables(null, null, _validIcon, null);
        showInvalidHint(false);
    }

    private void handleShowInvalidHintAfterFocusChanged(boolean hasFocus) {
        // An idle result leaves the hint as it is. With no result at all, isValid() is true, so
        // the hint is hidden.
        if(getLastValidationResult() != null && getLastValidationResult().isIdle()) {
            return;
        }
        if (!hasFocus) {
            showInvalidHint(false);
        } else {
            showInvalidHint(!isValid());
        }
    }

    private void showInvalidHint(boolean invalidInput) {
        showInvalidHint(invalidInput, false);
    }

    public void showInvalidHint(boolean invalidInput, boolean errorRegardlessOfFocus) {
        // Example: an invalid result on an unfocused field keeps the hint GONE unless
        // errorRegardlessOfFocus is true; a valid result always hides it.
        boolean showHint = invalidInput && (errorRegardlessOfFocus || getTextBox().hasFocus());
        int visibility = (showHint) ? View.VISIBLE : View.GONE;
        _labelHint.setVisibility(visibility);
    }

    private class OnTextChangeListenerForValidation implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            forceValidationOfTextChangedValidator();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class OnThisFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v == getTextBox()) {
                handleShowInvalidHintAfterFocusChanged(hasFocus);
            }

            // This runs after the hint update. Any commit validation here then calls onValidated
            // while the field no longer has focus, so the hint stays hidden.
            if (!hasFocus) {
                forceValidationOfCommitValidator();
            }
        }
    }

    private class OnCommitListenerForValidation implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter counts, so one press validates once rather than on both
            // down and up.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                forceValidationOfCommitValidator();
            }
            // Returning false leaves the key unconsumed, so the EditText still handles Enter as
            // usual.
            return false;
        }
    }
}
