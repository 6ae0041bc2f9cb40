/*
 * Template for synchronous validators: validate first lets the subclass check the arguments,
 * throwing IllegalArgumentException on a mismatch, then wraps the subclass's isValid answer
 * together with the current hint.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

public abstract class BaseValidator implements IValidator {
	private String _invalidHint = null;
	
	public BaseValidator(){
		_invalidHint = null;
	}
	
	public BaseValidator(String invalidHint) {
		_invalidHint = invalidHint;
	}

	@Override
	public final ValidationResult validate(Object... data) {
		if(!validateParameters(data)){
			throw new IllegalArgumentException();
		}
		// The hint is attached whether or not the result is valid.
		return new ValidationResult(isValid(data), this.getInvalidHint());
	}
	
	protected abstract boolean validateParameters(Object... data);
	
	protected abstract ValidationResultType isValid(Object... data);
	
	public final String getInvalidHint(){
		return _invalidHint;
	}

	protected final void setInvalidHint(String invalidHint){
		_invalidHint = invalidHint;
	}

}
