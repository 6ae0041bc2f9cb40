/*
 * Accepts a single string when it converts to an E.164 number through a converter set up with a
 * default country code.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberFormat;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class PhonenumberValidator extends BaseValidator {
	/**
	 * Built once per validator and reused for every call.
	 */
	PhoneNumberConverter _numberConverter;
	
	
	public PhonenumberValidator(String invalidHint, String defaultCountryCode) {
		super(invalidHint);
		_numberConverter = new PhoneNumberConverter(PhoneNumberFormat.E164, defaultCountryCode);		
	}

	@Override
	protected ValidationResultType isValid(Object... data) {
		boolean isValid = false;
		String input = (String) data[0];
		String e164Number = _numberConverter.convert(input);
		// The converted number must be non-empty and longer than three characters: "+1234" passes,
		// "+123" fails.
		if(!StringExtra.isNullOrEmpty(e164Number) && e164Number.length() > 3){
			isValid = true;
		}		
		return ValidationResultType.create(isValid);
	}

	@Override
	protected boolean validateParameters(Object... data) {
		return ParameterTypeValidator.validate(String.class, data);
	}

}
