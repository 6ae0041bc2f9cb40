/*
 * Accepts a single string only when StringExtra.isNullOrEmpty reports it as neither null nor
 * empty.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class NotEmptyValidator extends BaseValidator {

	public NotEmptyValidator(String invalidHint) {
		super(invalidHint);
	}

	@Override
	protected ValidationResultType isValid(Object... data) {
		String text = (String) data[0];
		return ValidationResultType.create(!StringExtra.isNullOrEmpty(text));
	}

	@Override
	protected boolean validateParameters(Object... data) {
		// This type check runs in validate before isValid casts data[0].
		return ParameterTypeValidator.validate(String.class, data);		
	}

}
