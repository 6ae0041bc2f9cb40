package com.belmevia.lib.android.friendcaller.inputvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the change-password and profile forms: a new password of six characters or more,
 * a retyped password that matches, a name that is not blank; and of the login, register and invite
 * forms: an email address, a phone number, a field that is not empty.
 */
public class InputValidationTest {

	@Test
	public void changePasswordFormRules() {
		MinLengthValidator newPassword = new MinLengthValidator("too short", 6);
		assertTrue(newPassword.validate("secret").isValid());
		ValidationResult shortOne = newPassword.validate("12345");
		assertTrue(shortOne.isInvalid());
		assertEquals("too short", shortOne.getDetail());

		EqualAndNotEmptyValidator retype = new EqualAndNotEmptyValidator("no match");
		assertTrue(retype.validate("secret", "secret").isValid());
		assertTrue(retype.validate("secret", "Secret").isInvalid());
		assertTrue(retype.validate("", "").isInvalid());
	}

	@Test
	public void trimmedNameMustHoldACharacter() {
		MinLengthValidator name = new MinLengthValidator("empty", 1, true);
		assertTrue(name.validate(" a ").isValid());
		assertFalse(name.validate("   ").isValid());
	}

	@Test(expected = IllegalArgumentException.class)
	public void wrongArgumentsAreRefused() {
		new EqualAndNotEmptyValidator("no match").validate("only one");
	}

	@Test
	public void emailAddressRules() {
		EmailValidator email = new EmailValidator("bad email");
		assertTrue(email.validate("anna.b+fc@mail.example.org").isValid());
		ValidationResult bad = email.validate("anna@example");
		assertTrue(bad.isInvalid());
		assertEquals("bad email", bad.getDetail());
		assertFalse(email.validate("anna example.org").isValid());
		assertFalse(email.validate("@example.org").isValid());
		assertFalse(email.validate("anna@.org").isValid());
		assertFalse(EmailValidator.instance().validate("").isValid());
	}

	@Test
	public void phoneNumberAndNotEmptyRules() {
		PhonenumberValidator number = new PhonenumberValidator("bad number", "49");
		assertTrue(number.validate("030 1234").isValid());
		assertFalse(number.validate("").isValid());
		assertFalse(number.validate("x").isValid());

		NotEmptyValidator notEmpty = new NotEmptyValidator("empty");
		assertTrue(notEmpty.validate(" ").isValid());
		assertTrue(notEmpty.validate("").isInvalid());
	}
}
