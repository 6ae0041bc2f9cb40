/*
 * Provides the email entry form for the forgot-password screen. When inflation finishes it finds
 * the email box, registers it as required, attaches an email validator and sets an email keyboard.
 * setData stores a string and by default copies it into the box. The base class's validation
 * callback drives whether the header's right button is enabled.
 */
package com.belmevia.app.android.friendcaller.views.forgotpassword;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.inputvalidation.EmailValidator;
import com.belmevia.lib.android.friendcaller.inputvalidation.IValidator;

public class ViewContentForgotPassword extends BaseContent{
    
    private LabeledTextBox _editEmail;
    private IValidator _retypePasswordValidator;
    private String _data;
    
    public ViewContentForgotPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initChildren(){
        _editEmail = (LabeledTextBox)findViewById(R.id.view_content_forgotpassword_edit_email);
        
        initRequiredControls();
        initActionListeners();
        initValidators();
        initInputTypes();
        
        
    }
    
    private void initInputTypes(){
        // Combining the text class with the email variation makes the soft keyboard offer an email
        // layout.
        _editEmail.getTextBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
    
    private void initValidators(){
        String wrongEmailHint = getResources().getString(R.string.InvalidHintEmail);
        IValidator emailValidator = new EmailValidator(wrongEmailHint);
        _editEmail.setOnTextChangeValidator(emailValidator, true);
             
       
    }
    
    private void initRequiredControls(){
        addRequiredControl(_editEmail);
        
    }
    
    private void initActionListeners(){       
    }
   
    
    @Override
    protected void onFinishInflate() {
        // initChildren runs before super.onFinishInflate, so the email box is found, required and
        // validated before the base class handles the end of inflation.
        initChildren();
        super.onFinishInflate();
    }

    public void setData(String data){
        setData(data, true);
    }
    
    /**
     * With refresh false the value is only stored. refresh is private, so the stored text stays
     * off screen until setData is called again with refresh true.
     */
    public void setData(String data, boolean refresh){
        _data = data;
        if(refresh){
            refresh();
        }
    }
    
    private void refresh(){
        _editEmail.setText(_data);
    }
    
    /**
     * Casting the context to Activity throws ClassCastException if this view is hosted in a
     * non-Activity context.
     */
    public void close(){
        ((Activity)getContext()).finish();
    }
    
    public String getEmail(){
        return _editEmail.getText();
    }

    @Override
    protected void onValidation(boolean isValid) {
        // The header's right button follows isValid() of this content and not the passed flag.
        getBaseView().getHeader().getButtonRight().setEnabled(isValid());
    }

}
