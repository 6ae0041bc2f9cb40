/*
 * Validator that accepts any input, including none, and attaches no hint.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

public class AlwaysTrueValidator implements IValidator {
	
	@Override
	public ValidationResult validate(Object... data) {
		return new ValidationResult(true);
	}

}
