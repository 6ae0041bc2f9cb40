/*
 * Pairs a three-state result type with an optional detail string. The boolean constructors can
 * only produce Valid or Invalid, so an Idle result must be built from the type directly.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

public class ValidationResult {
	/**
	 * Shared instances without detail, for callers that need no hint.
	 */
	public static ValidationResult Valid = new ValidationResult(true);
	public static ValidationResult InValid = new ValidationResult(false);
	
	private ValidationResultType _resultType;
	private String _detail;
	
	public ValidationResult(boolean isValid){
		this(isValid, null);
	};
	
	public ValidationResult(boolean isValid, String detail){
		this(isValid ? ValidationResultType.Valid : ValidationResultType.Invalid, detail);
	}
	
	public ValidationResult(ValidationResultType resultType){
		this(resultType, null);
	}
	
	/**
	 * Every other constructor chains here; detail may be null.
	 */
	public ValidationResult(ValidationResultType resultType, String detail){
		_resultType = resultType;
		_detail = detail;
	}
	
	public String getDetail(){
		return _detail;
	}
	
	public boolean isValid(){
		return _resultType == ValidationResultType.Valid;
	}
	
	public boolean isIdle(){
		return _resultType == ValidationResultType.Idle;
	}
	
	public boolean isInvalid(){
		return _resultType == ValidationResultType.Invalid;
	}
	
	public ValidationResultType getResultType(){
		return _resultType;
	}

}
