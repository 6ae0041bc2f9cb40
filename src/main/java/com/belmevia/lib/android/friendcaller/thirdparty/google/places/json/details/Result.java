/*
 * Gson fills the fields by name, so formatted_address matches the JSON key.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.details;

public class Result {
	private String name;
	private String formatted_address;

	public String getName() {
		return name;
	}

	public String getFormatted_address() {
		return formatted_address;
	}
}
