/*
 * Text-input dialog for e-mail addresses, using the e-mail keyboard variant and an EmailValidator
 * whose invalid hint comes from resources; each validation checks the field's current text.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;

public class InputEmailDialog extends InputTextDialog {

    public InputEmailDialog(Context context) {
        super(context, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setValidator(new EmailValidator(context.getResources().getString(R.string.InvalidHintEmail)));
    }

    
    /**
     * Called from the superclass constructor before this class's constructor body, so it may use
     * only the context.
     */
    protected String createTitle() {
        return getContext().getResources().getString(R.string.DialogEnterContactEmail);        
    }

    
    @Override
    protected ValidationResult internalValidate() {
        ValidationResult result;
        
        // With no validator the input counts as valid, which matches the default in
        // InputTextDialog.
        if(getValidator() == null) {
            assert(false);
            result =  ValidationResult.Valid;
        }
        else
            result = getValidator().validate(getEditInput().getText().toString());
        
        return result;
    }
}
