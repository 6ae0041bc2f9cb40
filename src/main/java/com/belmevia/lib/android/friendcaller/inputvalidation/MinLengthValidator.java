/*
 * Accepts a single string whose length, optionally after trimming, is at least the given minimum.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

public class MinLengthValidator extends BaseValidator {
	private int _minLength;
	private boolean _trim = false;
	
	public MinLengthValidator(String invalidHint, int minLength, boolean trim){
		super(invalidHint);
		_minLength = minLength;
		_trim = trim;
	}
	
	public MinLengthValidator(String invalidHint, int minLength){
		this(invalidHint, minLength, false);
	}

	@Override
	protected ValidationResultType isValid(Object... data) {
		boolean isValid = false;
		String text = (String) data[0];
		// With a minimum of 3, "  ab " passes untrimmed (length 5) but fails trimmed ("ab", length
		// 2).
		if(_trim){
			text = text.trim();
		}
		
		// A minimum of 0 or less accepts every string, including an empty one.
		if(text.length() >= _minLength){
			isValid = true;
		}
		return ValidationResultType.create(isValid);
	}

	@Override
	protected boolean validateParameters(Object... data) {
		return ParameterTypeValidator.validate(String.class, data);		
	}

}
