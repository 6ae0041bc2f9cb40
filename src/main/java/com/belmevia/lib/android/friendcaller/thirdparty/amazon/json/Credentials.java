package com.belmevia.lib.android.friendcaller.thirdparty.amazon.json;

/**
 * The S3 session credentials the server hands over, encrypted, in the AWSToken info (read with
 * Gson).
 */
public class Credentials {
	private String accessKey;
	private String secretkey;
	private String securityToken;

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public String getSecurityToken() {
		return securityToken;
	}
}
