/*
 * Checks StringExtra's helpers on sample inputs. They cover telling phone numbers from ids and
 * search text, handling null and empty strings, and building a where clause from optional
 * constraints. They also cover detecting text that needs wide SMS coding, shortening with dots,
 * joining display names, and producing hashes and random ids in lowercase hex.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.lib.android.friendcaller.common.DisplayNameStyle;
import com.belmevia.lib.android.friendcaller.util.Crypt;

import org.junit.Test;

/**
 * The string rules that the screens, the SMS count, the chat query and the hashes rest on.
 */
public class StringExtraTest {

	@Test
	public void phoneNumbersAreToldFromUserIds() {
		// A strict number is an optional leading plus followed only by digits; letters, blanks or
		// a lone plus make it false, and null gives false, not an exception.
		assertTrue(StringExtra.isPhonenumber("+4930123456"));
		assertTrue(StringExtra.isPhonenumber("030123456"));
		assertFalse(StringExtra.isPhonenumber("9bc2858f1194dc1c107"));
		assertFalse(StringExtra.isPhonenumber("+"));
		assertFalse(StringExtra.isPhonenumber("+49 30 123"));
		assertFalse(StringExtra.isPhonenumber(null));

		// a search query as typed may hold blanks and signs, but no letters
		assertTrue(StringExtra.isFuzzyPhonenumber("+49 (30) 123-45"));
		assertFalse(StringExtra.isFuzzyPhonenumber("anna"));
		// Signs with no digit among them do not count as a number.
		assertFalse(StringExtra.isFuzzyPhonenumber("--"));
	}

	@Test
	public void emptinessAndEqualityTakeNull() {
		assertTrue(StringExtra.isNullOrEmpty((String) null));
		assertTrue(StringExtra.isNullOrEmpty(new StringBuilder()));
		// With several arguments the result is true if any one of them is null or empty.
		assertTrue(StringExtra.isNullOrEmpty("a", ""));
		assertFalse(StringExtra.isNullOrEmpty("a", "b"));
		assertEquals("", StringExtra.toNiceString(null));
		assertTrue(StringExtra.isEqual(null, null));
		assertFalse(StringExtra.isEqual("a", null));
		assertNull(StringExtra.trimIfNecessary(null));
	}

	@Test
	public void whereClauseLeavesOutEmptyConstraints() {
		// Null and empty entries are dropped and the rest keep their order, so join never produces
		// an empty AND term.
		String[] constraints = StringExtra.toNonEmptyStringArray("a=1", null, "", "b=2");
		assertArrayEquals(new String[] {"a=1", "b=2"}, constraints);
		assertEquals("a=1 AND b=2", StringExtra.join(constraints, " AND "));
		assertEquals(0, StringExtra.toNonEmptyStringArray((String) null, null).length);
	}

	@Test
	public void smsCodingAndShortening() {
		// Umlauts, ß, braces and the euro sign do not need wide coding, but Chinese characters do.
		assertFalse(StringExtra.isWideString("Gr\u00fc\u00dfe, {ok} \u20ac"));
		assertTrue(StringExtra.isWideString("\u4f60\u597d"));
		// The result is at most 10 characters with the dots included: seven letters plus three
		// dots.
		assertEquals("abcdefg...", StringExtra.toEclipseString("abcdefghijklmn", 10));
		assertEquals("short", StringExtra.toEclipseString("short", 10));
	}

	@Test
	public void lastCommaFirstLeavesNoDanglingComma() {
		assertEquals("Lee, Anna", DisplayNameStyle.SecondCommaFirst.buildName("Anna", "Lee", null));
		// When one part is missing, no comma is written.
		assertEquals("Lee", DisplayNameStyle.SecondCommaFirst.buildName(null, "Lee", null));
		assertEquals("Anna", DisplayNameStyle.SecondCommaFirst.buildName("Anna", null, null));
	}

	@Test
	public void hashesAreLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Extra.toMd5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypt.getSHA1(new StringBuilder("abc")));
		// getRandom128 returns 32 hex digits, which is 128 bits, and two calls must differ.
		String random = StringExtra.getRandom128();
		assertTrue(random.matches("[0-9a-f]{32}"));
		assertFalse(random.equals(StringExtra.getRandom128()));
	}
}
