/*
 * Converts dialled numbers with PhoneNumberConverter and checks the E.164 strings it returns, for
 * a German and a US default country, for null input, and when no country code is given.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Dialled numbers become E.164 numbers under a default country code.
 */
public class PhoneNumberConverterTest {

	@Test
	public void numbersBecomeE164() {
		PhoneNumberConverter de = new PhoneNumberConverter(PhoneNumberFormat.E164, "49");
		assertEquals("+4930123", de.convert("030 123"));
		assertEquals("+44301", de.convert("0044 301"));
		assertEquals("+4930123", de.convert("+49 (30) 1+23"));
		// A number with no leading zero or plus gets the default code in front: 301 becomes
		// +49301.
		assertEquals("+49301", de.convert("301"));
		// With false the result has no plus and no country code, but the leading zero is still
		// dropped.
		assertEquals("30123", de.convert("030123", false));

		PhoneNumberConverter us = new PhoneNumberConverter(PhoneNumberFormat.E164, "1");
		// Under code 1 the prefix 011 marks an international number: 01144301 becomes +44301.
		assertEquals("+44301", us.convert("01144301"));
	}

	@Test
	public void noNumberStaysNoNumber() {
		assertNull(new PhoneNumberConverter(PhoneNumberFormat.E164, "49").convert(null));
	}

	@Test
	public void withoutCountryCodeNumbersAreOnlyStripped() {
		// Without a default code the slash is removed but the leading zero stays.
		assertEquals("030123", new PhoneNumberConverter(PhoneNumberFormat.E164).convert("030/123"));
	}
}
