/*
 * Accepts two strings only when both are non-empty and equal: "ab" and "ab" pass, while "ab" and
 * "aB" or two empty strings fail.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

public class EqualAndNotEmptyValidator extends BaseValidator{
	
	public EqualAndNotEmptyValidator(String invalidHint){
		super(invalidHint);
	}

	@Override
	protected ValidationResultType isValid(Object... data) {
		String text1 = (String) data[0];
		String text2 = (String) data[1];
		
		boolean isNotNullOrEmpty = (text1 != null && text2 != null && text1.length() > 0 && text2.length() > 0);
		
		boolean isEqual = text1.equals(text2);
		
		return ValidationResultType.create(isNotNullOrEmpty && isEqual);
	}

	@Override
	protected boolean validateParameters(Object... data) {
		return ParameterTypeValidator.validate(String.class, String.class, data);
	}

}
