package com.belmevia.lib.android.friendcaller.inputvalidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the change-password and profile forms: a new password of six characters or more,
 * a retyped password that matches, a name that is not blank.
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
}
