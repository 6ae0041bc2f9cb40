/*
 * Writes a country with two areas through toByteArray and reads it back with desirialize from a
 * stream. The copy must equal the original and find each area by its code.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

/**
 * A number plan written by toByteArray reads back whole through desirialize.
 */
public class CountryTest {

	@Test
	public void numberPlanReadsBackWithEveryArea() {
		Country de = new Country("Germany", 49);
		de.addArea(new Area("Berlin", 30, NumberType.Fix, (byte) 8));
		de.addArea(new Area("Hamburg", 40, NumberType.Fix, (byte) 8));

		Country read = Country.desirialize(new ByteArrayInputStream(de.toByteArray()));
		assertEquals(de, read);
		assertEquals(2, read.getAreas().size());
		// getArea is looked up by the area code, 30 or 40 here, not by list position.
		assertEquals("Berlin", read.getArea(30).getName());
		assertEquals("Hamburg", read.getArea(40).getName());
	}
}
