/*
 * Manages phone-number verification state. It generates random five-digit codes, stores the number
 * together with an MD5 hex digest of the code in preferences, caches that pair in memory, and
 * keeps a wrong-entry count in preferences. saveVerificationData and clearSavedData write both the
 * cache and preferences. getVerificationData reads the cache and falls back to preferences on a
 * miss, so these three are synchronized to keep the cache and preferences in step.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.verifynumber;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;

public class VerifyNumberHandler {
	
	/**
	 * md5Code holds the value stored under the saved-code key, which saveVerificationData writes
	 * as a hex MD5 digest rather than the plain code.
	 */
	public static class VerificationData {
		public String number;
		public String md5Code;
	}
	
private static VerifyNumberHandler __instance = 	new VerifyNumberHandler();
	
	public static int CODE_LENGTH = 5;
	
	private static DecimalFormat __codeFormat = new DecimalFormat("00000");
	
	private static final SecureRandom __codeRand = new SecureRandom();
	
	public static VerifyNumberHandler instance() {
		return __instance;
	}
	
	private VerificationData _data = null;
	

	private MessageDigest _md5 = null;
	
	public VerifyNumberHandler(){
		try {
			_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks only for null, so it can return true where getVerificationData, which also rejects
	 * empty strings, returns null.
	 */
	public boolean isVerificationDataAvailable(Context context){
		String number = PreferenceExtra.getString(context, R.string.key_verifynumber_saved_number, null);
		String code = PreferenceExtra.getString(context, R.string.key_verifynumber_saved_code, null);
		return number != null && code != null;
	}
	
	/**
	 * upperLimit is 10^CODE_LENGTH, which is 100000 for 5, so nextInt yields 0 to 99999. The
	 * five-zero pattern then pads the result, so 42 becomes "00042".
	 */
	public String generateCode(){
		int upperLimit = (int)Math.pow(10.0, (double)CODE_LENGTH);
		return __codeFormat.format(__codeRand.nextInt(upperLimit));
	}
	
	public int getWrongCodeCount(Context context){
		return PreferenceExtra.getInt(context, context.getString(R.string.key_verifynumber_wrong_code_count), 0);
	}
	
	/**
	 * Reads the count, adds one and writes it back, so a stored 2 becomes 3 and 3 is returned. An
	 * unset count starts from 0.
	 */
	public int incWrongCodeCount(Context context){
		int curCount = getWrongCodeCount(context);
		curCount++;
		setWrongCodeCount(context, curCount);
		return curCount;
	}
	
	public void setWrongCodeCount(Context context, int value){
		PreferenceExtra.setInt(context, context.getString(R.string.key_verifynumber_wrong_code_count), value);
	}

	public void resetWrongCodeCount(Context context){
		setWrongCodeCount(context, 0);	
	}
	
	public synchronized void clearSavedData(Context context){
		PreferenceExtra.remove(context, context.getString(R.string.key_verifynumber_saved_number));
		PreferenceExtra.remove(context, context.getString(R.string.key_verifynumber_saved_code));
		PreferenceExtra.remove(context, context.getString(R.string.key_verifynumber_wrong_code_count));
		_data = null;
	}
	
	/**
	 * Saves nothing and returns null if either argument is empty. The shared digest is reset first
	 * so bytes from an earlier call cannot mix in. The code's bytes use the platform default
	 * charset.
	 */
	public synchronized String saveVerificationData(Context context, String number, String code){
		String hexCode = null;
		if((StringExtra.isNullOrEmpty(number) == false) && (StringExtra.isNullOrEmpty(code) == false)){
			_md5.reset();
			_md5.update(code.getBytes());
			byte[] digest = _md5.digest();
			
			hexCode = StringExtra.toHexString(digest);
			PreferenceExtra.setString(context, R.string.key_verifynumber_saved_number, number);
			PreferenceExtra.setString(context, R.string.key_verifynumber_saved_code, hexCode);
			if(_data == null){
				_data = new VerificationData();
			}
			_data.number = number;
			_data.md5Code = hexCode;
			
		}
		return hexCode;
	}
	
	public synchronized VerificationData getVerificationData(Context context){
		VerificationData data = null;
		
		if(_data != null){
			data = _data;
		} else {
			String number = PreferenceExtra.getString(context, R.string.key_verifynumber_saved_number, null);
			String code = PreferenceExtra.getString(context, R.string.key_verifynumber_saved_code, null);
			
			if(StringExtra.isNullOrEmpty(number) == false && StringExtra.isNullOrEmpty(code) == false){
				_data = new VerificationData();
				_data.number = number;
				_data.md5Code = code;
				data = _data;
			}
		}
					
		return data;
	}
	
	

}
