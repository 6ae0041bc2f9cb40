/*
 * Gson fills name, vicinity, reference and geometry from JSON keys of the same names. A missing
 * key leaves its field null.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search;

/**
 * One place of a Places search answer.
 */
public class Results {
	private String name;
	private String vicinity;
	private String reference;
	private Geometry geometry;

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getReference() {
		return reference;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
