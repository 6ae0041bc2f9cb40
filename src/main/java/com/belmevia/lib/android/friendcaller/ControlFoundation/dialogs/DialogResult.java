package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

/**
 * Outcome handed to OnDialogCloseListener; InputTextDialog reports only Positive and Close.
 */
public enum DialogResult {
    None,
    Positive, 
    Negative,
    Close
};
