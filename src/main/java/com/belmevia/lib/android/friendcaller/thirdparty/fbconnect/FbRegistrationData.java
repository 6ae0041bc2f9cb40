package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

/**
 * The Facebook profile fields the server returns with a Facebook session request. An empty id
 * means the account is already registered.
 */
public class FbRegistrationData {
	public final String firstName;
	public final String lastName;
	public final String email;
	public final String id;

	public FbRegistrationData(String firstName, String lastName, String email, String id) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.id = id;
	}

	@Override
	public String toString() {
		return "FbRegistrationData: " + firstName + " " + lastName + ", " + email + ", id: " + id;
	}
}
