/*
 * Adds validation state to a labeled control. validate() runs an IValidator on the given
 * arguments, and handleValidationResult stores the result and validator, calls the onValidated
 * hook and then notifies every registered listener. Subclasses such as LabeledTextBox override
 * onValidated to update the UI and read isValid() back to gate further validation. The required
 * flag only marks the label with an asterisk.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidationListener;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;

import java.util.HashSet;

public abstract class LabeledInputControl extends LabeledControl {

    protected final static int __idleIconId = R.drawable.std_validation_icon_idle;
    protected final static int __invalidIconId = R.drawable.std_validation_icon_invalid;
    protected final static int __validIconId = R.drawable.std_validation_icon_valid;

    /**
     * Being a set, adding the same listener twice registers it once, and listeners are notified in
     * no defined order.
     */
    private HashSet<IValidationListener> _listeners = new HashSet<IValidationListener>();
    private boolean _isRequired;
    private ValidationResult _lastValidationResult = null;
    private IValidator _lastValidator;
    /**
     * Field initializers run after the LabeledControl constructor returns, so these drawables are
     * still null while the superclass constructor executes.
     */
    private Drawable _validDrawable = getResources().getDrawable(__validIconId);
    private Drawable _invalidDrawable = getResources().getDrawable(__invalidIconId);
    private Drawable _idleDrawable = getResources().getDrawable(__idleIconId);

    public LabeledInputControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAstreriskToRequiredField() {
        // The endsWith check keeps repeated calls from adding a second asterisk;
        // setRequired(false) leaves an asterisk that was already appended.
        if (_isRequired && !getLabel().getText().toString().endsWith("*")) {
            getLabel().append("*");
        }
    }

    public void validate(IValidator validator, Object... args) {
        // A null validator is ignored, leaving the last result, validator and UI as they were.
        if (validator != null) {
            ValidationResult result = validator.validate(args);
            handleValidationResult(validator, result);
        }
    }

    protected void handleValidationResult(IValidator validator, ValidationResult result) {
        // The result is stored before the hook and listeners run, so isValid() and
        // getLastValidationResult() already report it inside them.
        _lastValidationResult = result;
        _lastValidator = validator;
        onValidated(validator, result);
        fireValidationEvent(validator, result);
    }

    protected void onValidated(IValidator validator, ValidationResult result) {

    }

    public void setRequired(boolean value) {
        _isRequired = value;
        if (_isRequired) {
            addAstreriskToRequiredField();
        }
    }

    public boolean isRequired() {
        return _isRequired;
    }

    public void addValidationListener(IValidationListener listener) {
        _listeners.add(listener);
    }

    public boolean removeValidationListener(IValidationListener listener) {
        return _listeners.remove(listener);
    }

    public void fireValidationEvent(IValidator validator, ValidationResult result) {
        for (IValidationListener curListener : _listeners) {
            curListener.onValidated(validator, result);
        }
    }

    public boolean isValid() {
        // With no result yet the control counts as valid.
        return _lastValidationResult != null ? _lastValidationResult.isValid() : true;
    }

    public ValidationResult getLastValidationResult() {
        return _lastValidationResult;
    }

    /**
     * Replaces the stored result without touching the last validator, the hook or the listeners.
     */
    protected void setLastValidationResult(ValidationResult result) {
        _lastValidationResult = result;
    }

    public IValidator getLastValidator() {
        return _lastValidator;
    }


    protected Drawable getValidDrawable() {
        return _validDrawable;
    }

    protected Drawable getInvalidDawable() {
        return _invalidDrawable;
    }

    protected Drawable getIdleDrawable() {
        return _idleDrawable;
    }


}
