/*
 * Helpers for storage credentials: decrypting a token with a key taken from a user token, parsing
 * a JSON credential set, and comparing two session credentials field by field.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

import com.amazonaws.auth.AWSSessionCredentials;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.json.Credentials;
import com.belmevia.lib.android.friendcaller.util.Base64;
import com.belmevia.lib.android.friendcaller.util.Hex;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.google.gson.Gson;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AwsExtra {
	public static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding";

	/**
	 * Base64-decodes awstoken, then decrypts it with AES in CBC mode, using the hex-decoded
	 * usertoken as the key; that hex must decode to 16, 24 or 32 bytes for AES. Any failure is
	 * printed and yields null. This includes a null argument, bad padding, a wrong key, or a
	 * plaintext shorter than one block.
	 */
	public static String decryptToken(String awstoken, String usertoken) {
		String ret;
		try {
			byte[] iv = getIv();
			byte[] decodedAwsToken = Base64.decode(awstoken.getBytes(), 0);

			Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
			AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
			params.init(new IvParameterSpec(iv));
			cipher.init(Cipher.DECRYPT_MODE, getKey(usertoken), params);
			byte[] plainTextBytes = cipher.doFinal(decodedAwsToken);
			// A random IV only garbles the first block, which is dropped here
			byte[] decryptedToken = new byte[plainTextBytes.length - 16];
			System.arraycopy(plainTextBytes, 16, decryptedToken, 0,
					decryptedToken.length);
			ret = new String(decryptedToken);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		byte[] keyBytes = Hex.decodeHex(key.toCharArray());
		return new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * Sixteen random bytes, one AES block, matching the block that decryptToken discards.
	 */
	private static byte[] getIv() throws Exception {
		byte[] iv = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(iv);
		return iv;

	}
	
	public static Credentials parseCredentials(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Credentials.class);
	}

	/**
	 * Two nulls count as equal and a single null as unequal. Otherwise the access key id, secret
	 * key and session token must all match.
	 */
	public static boolean areCredentialsEqual(AWSSessionCredentials c1, AWSSessionCredentials c2) {
		boolean ret = false;
		if(c1 != null || c2 != null) {
			if((c1 == null) != (c2 == null)) {
				ret = false;
			} else if(StringExtra.isEqual(c1.getAWSAccessKeyId(), c2.getAWSAccessKeyId())
					&& StringExtra.isEqual(c1.getAWSSecretKey(), c2.getAWSSecretKey())
					&& StringExtra.isEqual(c1.getSessionToken(), c2.getSessionToken())) {
				ret = true;
			}
		} else {
			ret = true;
		}	
		return ret;
	}
}
