/*
 * Asks for the user's password and accepts it only when its SHA-1 hash from Crypt equals the
 * password held by FriendCallerServiceMediator. The comparison uses an EqualAndNotEmptyValidator,
 * and the superclass enables the positive button only while that comparison is valid.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.inputvalidation.EqualAndNotEmptyValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.ValidationResult;
import com.belmevia.lib.android.friendcaller.util.Crypt;

public class InputPasswordDialog extends InputTextDialog {

    public InputPasswordDialog(Context context) {
        super(context, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        setValidator(new EqualAndNotEmptyValidator(context.getResources().getString(R.string.InvalidHintWrongPassword)));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masks the characters after super.onCreate, which has already run the first validation.
        getEditInput().setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    
    protected String createTitle() {
        return getContext().getResources().getString(R.string.DialogEnterYourPassword);        
    }


    @Override
    protected ValidationResult internalValidate() {
        ValidationResult result;
        
        if(getValidator() == null) {
            assert(false);
            result =  ValidationResult.Valid;
        }
        else {
            // The stored value is compared directly with this hash, so it has to be held in the
            // same SHA-1 form.
            String inputSha1 = Crypt.getSHA1(getEditInput().getText().toString());
            // If either the stored password or the hash is null, the result is InValid and the
            // positive button stays disabled.
            result =   FriendCallerServiceMediator.instance().getPassword() != null 
                    && inputSha1 != null 
                  ? getValidator().validate(inputSha1, FriendCallerServiceMediator.instance().getPassword())
                  : ValidationResult.InValid;
        }
        
        return result;
    }
}
