/*
 * Opens the message context dialog for one message and, on dismiss, dispatches Share or Delete to
 * handleShare or handleDelete with that message. After that it calls the optional listener with
 * the result. A None result dispatches nothing.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;

public class DialogMessageContextChoiceHandler {


	public interface IResultListener{
		public void onResult(DialogInterface dlgInterface, DialogMessageContextChoice.Result result);
	}

	public static void startNewDialog(final Context context, final Message message){
		startNewDialog(context, message, null);
	}

	public static void startNewDialog(final Context context, final Message message, final IResultListener listener){
		// Only the context is checked; a null message is passed through to the handlers unchanged.
		if(context == null)
			return;

		// Logged each time, before the dialog is shown, whether or not the user picks anything.
		Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);

		DialogMessageContextChoice dlg = new DialogMessageContextChoice(context);

		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The result is read when the dialog is dismissed; None falls to default.
				DialogMessageContextChoice.Result result = ((DialogMessageContextChoice) dialog).getResult();
				switch (result) {
				case Share:
					handleShare(context, message);
					break;
				case Delete:
					handleDelete(context, message);
					break;
				default:
					break;
				}
				// The listener receives every result, None included, after the handler has run.
				if(listener != null)
					listener.onResult(dialog, result);				
			}
		});
		
		dlg.show();
	}

	protected static void handleShare(Context context, Message message) {
	}

	protected static void handleDelete(Context context, Message message) {
	}
	
}
