/*
 * Receives the final result once an asynchronous validator finishes its check.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

public interface IValidationListener {
	void onValidated(IValidator validator, ValidationResult result);
	
}
