/*
 * Plain holder of login fields; the strings start as null and autoLogin starts as false.
 */
package com.belmevia.app.android.friendcaller.activities.extradata;

public class LoginExtraData {
	public String email;
	public String password;
	public String picture;
	public boolean autoLogin = false;
}
