/*
 * Stand-in for the Facebook Android SDK's DialogError: the sign-in dialog could not be shown.
 */
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
