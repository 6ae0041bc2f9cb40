package com.belmevia.lib.android.friendcaller.util;

/**
 * Gets the result of an input dialog: whether it was confirmed, and the text entered.
 */
public interface InputCallback {
	void onInputResult(boolean isPositiveResult, String result);
}
