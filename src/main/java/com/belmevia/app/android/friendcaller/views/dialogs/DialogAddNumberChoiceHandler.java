/*
 * Static entry point that opens a DialogAddNumberChoice for a mask of number types and hands the
 * chosen type to an optional listener once the dialog is dismissed.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;

import java.util.EnumSet;

public class DialogAddNumberChoiceHandler {

	public interface IResultListener {
		void onResult(DialogInterface parentDialog, PhoneNumberType result);
	}
	
	public static void startNewDialog(Activity context, EnumSet<PhoneNumberType> numberMask){
		startNewDialog(context, numberMask, null);
	}
	
	public static void startNewDialog(Activity context, EnumSet<PhoneNumberType> numberMask, final IResultListener listener){
		// A null context, null mask or empty mask shows nothing and logs no event.
		if( context == null || numberMask == null || numberMask.isEmpty() ){
			return;
		}
		
        Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);

		DialogAddNumberChoice dlg = new DialogAddNumberChoice(context, numberMask);
		// Dismissal covers both picks and cancels, so the listener gets whatever getResult returns
		// then; with no listener the result is dropped.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PhoneNumberType result = ((DialogAddNumberChoice) dialog).getResult();
				if( listener != null ){
					listener.onResult(dialog, result);
				}
			}
		});
		dlg.show();

		
	}
	
}
