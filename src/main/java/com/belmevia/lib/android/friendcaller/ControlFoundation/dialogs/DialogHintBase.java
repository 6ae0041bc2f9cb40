/*
 * Shows a hint text with a positive button, a close button and a "don't show again" checkbox. Each
 * button records which one was pressed in a Result and then calls a hook that a subclass can
 * override; by default the hook dismisses. Ticking the checkbox writes a boolean preference under
 * a key from the subclass, stored as the inverse of the tick. The result goes back to None on
 * every show.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.androidlog.Ln;

public abstract class DialogHintBase extends Dialog {

    private TextView _textHint;
    
    private Button _buttonClose;
    private Button _buttonPositive;
    
    private CheckBox _checkDontShowAgain;
    /**
     * Stays None if the dialog is closed by back or an outside touch, since only the two buttons
     * set it.
     */
    private Result _result = Result.None; 
    
    public DialogHintBase(Context context, String title, String text, String positiveButtonText, String negativeButtonText) {
      super(context);
        
      setTitle(title);      
      setCancelable(true);
      setContentView(R.layout.view_dialog_hint);
      
      initChildren(text, positiveButtonText, negativeButtonText);
      
      // Called last in the constructor, after the views and listeners are wired but before the
      // subclass constructor body, so overrides must not rely on subclass fields.
      onPostInit();
      
    }

    public enum Result {
        None,
        Positive,
        Negative
    }

    /**
     * Read again on every checkbox change, so it must return the same key each time.
     */
    protected abstract String getDontShowAgainPrefKey();
    
    private void initChildren(String text, String positiveButtonText, String negativeButtonText) {
        _textHint = (TextView)findViewById(R.id.view_dialog_hint_text);
        _checkDontShowAgain = (CheckBox)findViewById(R.id.view_dialog_hint_check_showagain);
        _buttonClose = (Button)findViewById(R.id.view_dialog_hint_button_close);
        _buttonPositive = (Button)findViewById(R.id.view_dialog_hint_button_positive);        
        
        _textHint.setText(text);
        _buttonPositive.setText(positiveButtonText);
        _buttonClose.setText(negativeButtonText);
        
        // Lets text longer than the view scroll inside the TextView.
        _textHint.setMovementMethod(new ScrollingMovementMethod());
      
        initActionListeners();

    }
    
    private void initActionListeners() {
        _buttonClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The result is set before the hook, so an override of onCloseClicked can already
                // read getResult().
                _result = Result.Negative;
                onCloseClicked();
            }
        });

        _buttonPositive.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                _result = Result.Positive;
                onPositiveClicked();
            }
        });
        
        _checkDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored negated, so a ticked box writes false. Nothing is written until the box
                // changes state.
                PreferenceExtra.setBoolean(getContext(), getDontShowAgainPrefKey(), !isChecked);
            }
        });
        
    }
    
    
    @Override
    public void show() {
        // Resets the result so it reflects only the current showing.
        _result = Result.None;
        
        // A failure in super.show is logged and swallowed, so the caller gets no sign that the
        // dialog did not appear.
        try {
            super.show();
        }
        catch(Exception e) {
            Ln.d("error", e.getMessage());
            e.printStackTrace();
        }
    }
    
    protected void onPostInit() {}
    
    protected void onCloseClicked() {
        dismiss();
    }
        
    protected void onPositiveClicked() {
        dismiss();
    }
    
    
    protected Button getCloseButton() {
        return _buttonClose;
    }

        
    protected Button getPositiveButton() {
        return _buttonPositive;
    }
        
    protected TextView getHintText() {
        return _textHint;
    }
    
    
    public Result getResult() {
        return _result;
    }
    
}
