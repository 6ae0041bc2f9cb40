package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

/**
 * Callback for a dialog closing; InputTextDialog passes the entered text as one argument.
 */
public interface OnDialogCloseListener {
    public void onDismiss(DialogResult mode, Object... args);
}
