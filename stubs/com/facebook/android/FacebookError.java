/*
 * Stand-in for the Facebook Android SDK's FacebookError: an error answer of the Graph API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int _errorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		_errorCode = errorCode;
	}

	public int getErrorCode() {
		return _errorCode;
	}
}
