/*
 * Target formats for PhoneNumberConverter, which converts only E164.
 */
package com.belmevia.lib.android.friendcaller.phonenumber;

public enum PhoneNumberFormat {
	None, 
	E164,
}
