package com.belmevia.lib.android.friendcaller.util;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes.
 */
public class Crypt {
	
	/**
	 * The SHA-1 of the text's UTF-8 bytes as lower-case hex; null for null.
	 */
	public static String getSHA1(CharSequence text) {
		if(text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return StringExtra.toHexString(md.digest(text.toString().getBytes(Charset.forName("UTF-8"))));
		}
		catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
