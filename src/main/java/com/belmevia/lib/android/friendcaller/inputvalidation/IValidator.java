package com.belmevia.lib.android.friendcaller.inputvalidation;

/**
 * Validates the given data. Which arguments are expected depends on the implementation.
 */
public interface IValidator {
	/**
	 * Validate
	 * @param data sample data to validate, optional depending on validator
	 */
	ValidationResult validate(Object... data);
}
