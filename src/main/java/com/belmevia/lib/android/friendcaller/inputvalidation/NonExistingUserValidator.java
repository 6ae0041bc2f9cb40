/*
 * Checks on a background thread that an e-mail address is well formed and not yet registered,
 * asking the connection. The reported hint tells two failures apart: the normal hint for a
 * malformed or already registered address, and the bad-connection hint when the lookup throws.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

import com.belmevia.lib.android.friendcaller.c2callclient.AndroidC2CallConnection;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;

public class NonExistingUserValidator  extends BaseAsyncValidator {

	private AndroidC2CallConnection _connection;
	private EmailValidator _emailValidator;
	private String _normalInvalidHint;
	private String _badConnectionInvalidHint;

	public NonExistingUserValidator(String normalInvalidHint, String badConnectionInvalidhint, AndroidC2CallConnection connection, IValidationListener listener){
		super(normalInvalidHint, listener);
		_emailValidator = new EmailValidator("");
		_normalInvalidHint = normalInvalidHint;
		_badConnectionInvalidHint = badConnectionInvalidhint;
		_connection = connection;
	}

	@Override
	protected boolean asyncValidate(Object... data) {
		boolean result = false;
		String email = (String) data[0];
		boolean isValidEmailAddress = _emailValidator.validate(email).isValid();
		// A malformed email is invalid and gets the normal hint.
		this.setInvalidHint(_normalInvalidHint);
		if(isValidEmailAddress){												
			try {
				// True only when the connection reports no existing user for this address.
				result = !_connection.isExistingUser(email);
				this.setInvalidHint(_normalInvalidHint);
			} catch (Exception e) {
				// Any exception counts as invalid, since the address could not be confirmed as
				// free.
				result = false;
				this.setInvalidHint(_badConnectionInvalidHint);
			}
		}	
		return result;
	}

	@Override
	protected boolean validateParameters(Object... data) {
		return ParameterTypeValidator.validate(String.class, data);
	}

}
