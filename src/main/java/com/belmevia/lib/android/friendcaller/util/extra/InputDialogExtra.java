/*
 * Shows a text-input dialog that does not accept empty input, and reports the outcome once the
 * dialog is dismissed. getIntput returns right after show(). The InputCallback later receives
 * whether the result was Positive and the entered text. The callback may be null.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputTextDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.inputvalidation.NotEmptyValidator;
import com.belmevia.lib.android.friendcaller.util.InputCallback;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

public class InputDialogExtra 
{
	public static void getIntput(Context context, String title, final InputCallback inputCallback){

		InputTextDialog dlg = new InputTextDialog(context);
		dlg.setValidator(new NotEmptyValidator(""));
		dlg.setTitle(title);
		dlg.setCloseListener(new OnDialogCloseListener() {
			
			@Override
			public void onDismiss(DialogResult result, Object... data) {
				boolean isPositive = false;
				String text = null;
				// Text is taken from data[0] only when ParameterTypeValidator accepts the data as
				// String; otherwise null is passed, for example on cancel.
				if(ParameterTypeValidator.validate(String.class, data))
					text = (String) data[0];
				if(result == DialogResult.Positive)
					isPositive = true;
				if(inputCallback != null)
					inputCallback.onInputResult(isPositive, text);
				
			}
		});
		dlg.show();
	}

}
