package com.belmevia.lib.android.friendcaller.util.extra;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes md5 values.
 * 
 */
public class Md5Extra {

	/**
	 * Create a md5 hash. 
	 * @param str
	 * @return null, if an error occurred, otherwise the md5 hash as string representation.
	 */
	public static String toMd5(String str) {
		// Null or empty input is never hashed and returns null, the same result as a missing MD5
		// provider.
		String result = null;
		if (!StringExtra.isNullOrEmpty(str)) {
			MessageDigest m;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return result;
			}
			m.reset();
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on different devices.
			m.update(str.getBytes());
			byte[] digest = m.digest();
			result = StringExtra.toHexString(digest);
		}
		return result;
	}
}
