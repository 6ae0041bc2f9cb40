package com.belmevia.lib.android.friendcaller.common;

import com.telnevex.lib.c2call.crypt.MD5Crypt;

/**
 * Derives a security token from a given e-mail address.
 */
public class GlobalSecurityToken {
	public static String getToken(String email) {
		String key = MD5Crypt.cryptUserAuth(email, "TKIP_DEFAULT");
		String token = MD5Crypt.cryptRegister(email, key);
		return token;
	}
}
