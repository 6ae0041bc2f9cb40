/*
 * Builds an XML list of MD5 hashes of contact addresses. Email addresses and phone numbers are
 * read from the ContactAPI cursors, and each is hashed and wrapped in a HASH element inside one
 * ADDRESSES element. A single MD5 instance, created once in the static initializer, is shared by
 * every call. If that setup failed, both public builders return null. Phone numbers are converted
 * to E.164 form before hashing, and every value is lowercased, so the same address always yields
 * the same hash.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.androidlog.Ln;

import java.security.MessageDigest;

public class ContactApiExtra {
	/**
	 * Stays null if MD5 is unavailable; the public builders check for this before hashing.
	 */
	private static MessageDigest __md5 = null;
	private static char[] __hexLookup = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final String __tagAddresses = "ADDRESSES";
	private static final String __tagHash = "HASH";

	static {
		try {
			__md5 = MessageDigest.getInstance("MD5");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String toHexString(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			final int v = bytes[j] & 0xFF;
			// Each byte gives two lowercase hex digits, high nibble first: 0xA5 gives "a5".
			hexChars[j * 2] = __hexLookup[v / 16];
			hexChars[j * 2 + 1] = __hexLookup[v % 16];
		}
		return new String(hexChars);
	}

	public static String getSingleHashedContactXml(Context context, String contact) {
		String result = null;
		if (context == null || __md5 == null)
			return null;

		try {
			Ln.d("fc_tmp", "getSingleHashedContactXml()");
			StringBuilder xml = new StringBuilder();
			// The wrapping tags are written around the hash elements, so the result for one
			// contact is a single ADDRESSES element holding one HASH.
			xml.append("<").append(__tagAddresses).append(">");

			appendHash(xml, contact);

			xml.append("</").append(__tagAddresses).append(">");

			Ln.d("fc_tmp", "getSingleHashedContactXml() - done.\n%s\n-----", xml);
			result = xml.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getHashedAddressBookXml(Context context) {
		String result = null;
		if (context == null || __md5 == null)
			return null;

		try {
			Ln.d("fc_tmp", "getHashedAddressBookXml()");
			StringBuilder xml = new StringBuilder();
			xml.append("<").append(__tagAddresses).append(">");

			// Emails are appended before phone numbers, and any exception discards the partial XML
			// and returns null.
			int emailCount = appendEmailHashes(context, xml);
			int phoneCount = appendPhoneNumberHashes(context, xml);

			xml.append("</").append(__tagAddresses).append(">");

			Ln.d("fc_tmp", "getHashedAddressBookXml() - done. Email: %d; Numbers: %d", emailCount, phoneCount);
			result = xml.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static int appendEmailHashes(Context context, StringBuilder xml) {
		Cursor cursor = ContactAPI.instance().getEmailAddressCursor(context, null);
		int emailColumenIdx = cursor.getColumnIndex(ContactAPI.instance().getEmailColumnName());
		int count = 0;
		try {
		while (cursor.moveToNext()) {
			final String email = cursor.getString(emailColumenIdx);
			// Addresses shorter than four characters are skipped. The count covers every address
			// of length four or more, even when the compile-time filter leaves its hash out.
			if (email.length() >= 4) {
				if (CompileTimeCondition.ENABLE_FRIENDSHIP_RELATION_C2CALL_ONLY) {
					if (email.endsWith("callservice.example"))
						appendHash(xml, email);
				} else
					appendHash(xml, email);
				// Counted even when the domain filter skipped the append, so the count can exceed
				// the number of HASH elements written.
				++count;
			}

		}
		} finally {
			cursor.close();
		}
		return count;
	}

	private static int appendPhoneNumberHashes(Context context, StringBuilder xml) {
		Cursor cursor = ContactAPI.instance().getPhoneNumberCursor(context, null);
		int numberColumenIdx = cursor.getColumnIndex(ContactAPI.instance().getPhoneNumberColumnName());
		int count = 0;
		try {
		while (cursor.moveToNext()) {
			String number = cursor.getString(numberColumenIdx);
			// Numbers shorter than five characters are skipped. Longer ones are normalised to
			// E.164 before hashing, so different spellings of one number hash alike.
			if (number.length() >= 5) {
				number = PhoneNumberConverter.instanceE164().convert(number);
				appendHash(xml, number);
				++count;
			}

		}
		} finally {
			cursor.close();
		}
		return count;
	}

	private static void appendHash(StringBuilder xml, String hashed) {
		// digest() resets the shared instance, so each value is hashed on its own. Lowercasing
		// first makes the hash case-insensitive. getBytes uses the platform default charset.
		__md5.update(hashed.toLowerCase().getBytes());
		byte[] md5Bytes = __md5.digest();
		String hashedNumber = toHexString(md5Bytes);
		xml.append("<").append(__tagHash).append(">").append(hashedNumber).append("</").append(__tagHash).append(">");
	}
}
