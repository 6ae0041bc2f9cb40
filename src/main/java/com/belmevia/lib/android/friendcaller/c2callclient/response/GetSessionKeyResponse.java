/*
 * Holds the result of a session-key request as public fields: a response code, the key, optional
 * registration data and a string map.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.response;

import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FbRegistrationData;

import java.util.Map;

public class GetSessionKeyResponse {
	public Integer responeCode;
	public String sessionKey;
	public FbRegistrationData fbRegistrationData;
	public Map<String, String> infos;
	
	public GetSessionKeyResponse() {
		
	}
	
	/**
	 * Leaves fbRegistrationData null by delegating to the four-argument constructor.
	 */
	public GetSessionKeyResponse(Integer responseCode_, String sessionKey_, Map<String, String> infos_) {
		this(responseCode_, sessionKey_, null, infos_);
	}
	
	public GetSessionKeyResponse(
			Integer responseCode_, String sessionKey_, FbRegistrationData fbRegistrationData_, Map<String, String> infos_) {
		responeCode = responseCode_;
		sessionKey = sessionKey_;
		fbRegistrationData = fbRegistrationData_;
		infos = infos_;
	}
}
