package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

import java.util.regex.Pattern;

/**
 * Valid when the input is an email address: a local part, "@", and a domain of dot-separated
 * labels whose last one has at least two letters.
 */
public class EmailValidator extends BaseValidator {
	private static final Pattern __emailPattern = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
	private static EmailValidator __instance = new EmailValidator(null);
	
	public EmailValidator(String invalidHint) {
		super(invalidHint);
	}
	
	public static EmailValidator instance() {
		return __instance;
	}

	@Override
	protected ValidationResultType isValid(Object... data) {
		String email = (String) data[0];
		return ValidationResultType.create(__emailPattern.matcher(email).matches());
	}

	@Override
	protected boolean validateParameters(Object... data) {
		return ParameterTypeValidator.validate(String.class, data);
	}

}
