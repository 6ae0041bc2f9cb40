/*
 * Static helpers that build and show a titled AlertDialog with at most one button. Every overload
 * ends in the String-based show that takes a Handler: the resource-id overloads first resolve
 * their texts with context.getString, and the info, error and not-implemented helpers only fix the
 * title and message wording. A non-null Handler moves the showing of the dialog onto that
 * handler's thread.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Generic Msg Box
 *
 */
public class MessageBox {
    /**
     * Defaults the button caption to "Ok".
     */
    static public void show(Context context, String title, String message) {
        show(context, title, message, "Ok");
    }

    static public void show(Context context, String title,
                            String message, String buttonText) {
        // Passes a listener that only closes the dialog, so the button is added with buttonText.
        show(context, null, title, message, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Title and button are resource ids resolved through the given context, so context must not be
     * null here; the message string is used as given.
     */
    static public void show(Context context, Handler handler, int title, String message, int buttonText, DialogInterface.OnClickListener buttonClickListener) {
        show(context,
                handler,
                context.getString(title),
                message,
                context.getString(buttonText),
                buttonClickListener);
    }

    static public void show(Context context, Handler handler, int title, int message, final int buttonText, DialogInterface.OnClickListener buttonClickListener) {
        show(context,
                handler,
                context.getString(title),
                context.getString(message),
                context.getString(buttonText),
                buttonClickListener);
    }

    static public void show(Context context, Handler handler, String title, String message, String buttonText, DialogInterface.OnClickListener buttonClickListener) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);

        // With a null listener no button is added at all and buttonText is ignored.
        if(buttonClickListener != null){
            dialog.setPositiveButton(buttonText, buttonClickListener);
        }

        // Without a handler the dialog is shown at once on the calling thread; otherwise the show
        // call is posted to run later on the handler's thread.
        if (handler == null) {
            dialog.show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    static public void showInfo(Context context, String message) {
        show(context, "Info", message);
    }

    static public void showInfo(String message) {
        // Passes a null Context down to the dialog builder.
        showInfo(null, message);
    }

    static public void showError(Context context, String message) {
        show(context, "Error", message);
    }

    static public void showError(String message) {
        showError(null, message);
    }

    static public void showImplementMeMessage(Context context, String message) {
        show(context, "Alert", "Not implemented yet: " + message);
    }

    static public void showImplementMeMessage(String message) {
        showImplementMeMessage(null, message);
    }

    /**
     * Unlike the overload taking a message, this one adds no detail text and passes the "Ok"
     * caption explicitly.
     */
    static public void showImplementMeMessage(Context context) {
        show(context, "Alert", "Implement me!", "Ok");
    }

    static public void showImplementMeMessage() {
        // The cast selects the Context overload; a bare null would be ambiguous with the String
        // overload.
        showImplementMeMessage((Context) null);
    }
}
