/*
 * Wraps one private SharedPreferences file with typed getters and setters. The file name comes
 * from the settings activity. Each setter opens its own editor and commits it at once, so the
 * boolean it returns is the result of that write. The fixed codec lists are kept here beside the
 * settings.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.app.android.friendcaller.activities.FriendCallerSettingsActivity;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;

public class PreferenceExtra {
	
	/**
	 * The getters return these arrays themselves, not copies, so a caller that changes an element
	 * changes it for every later caller.
	 */
	private static CodecType[] __fastCodecs = {CodecType.GSM610, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent};
	private static CodecType[] __testCallCodecs = {CodecType.Speex};
	
	public static SharedPreferences getSharedPreferences(Context context) {
		String name = FriendCallerSettingsActivity.getPreferenceName();
		// MODE_PRIVATE limits the file to this application. Every helper here goes through this
		// method, so all of them share the same file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static String getString(Context context, int key, String defValue) {
		// The int key is a string resource id. The resolved text is the preference key, not the
		// value.
		return getSharedPreferences(context).getString(context.getString(key), defValue);
	}
	
	public static String getString(Context context, String key, String defValue) {
		return getSharedPreferences(context).getString(key, defValue);
	}
	
	public static boolean setString(Context context, int key, String value) {
		return setString(context, context.getString(key), value);
	}
	
	public static boolean setString(Context context, String key, String value) {
		// Stays false for a null key, and nothing is written in that case.
		boolean ret = false;
		if(key == null) {
			return ret;
		}
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes at once and returns whether it succeeded; that result is passed to the
		// caller.
		ret = editor.commit();
		return ret;
	}
	
	public static boolean setInt(Context context, String key, int value) {
		// A null key returns false and leaves the file unchanged, the same as setString and
		// setBoolean.
		boolean ret = false;
		if(key == null) {
			return ret;
		}
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putInt(key, value);
		ret = editor.commit();
		return ret;
	}
	
	public static boolean setBoolean(Context context, String key, boolean value) {
		boolean ret = false;
		if(key == null) {
			return ret;
		}
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		ret = editor.commit();
		return ret;
	}
	
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSharedPreferences(context).getBoolean(key, defValue);
	}
	
	public static int getInt(Context context, String key, int defValue) {
		return getSharedPreferences(context).getInt(key, defValue);
	}
	
	public static boolean clear(Context context) {
		return clear(context, true);
	}
	
	// Clears every entry and commits; with commit false nothing is done.
	public static boolean clear(Context context, boolean commit) {
		if(!commit) {
			return true;
		}
		return getSharedPreferences(context).edit().clear().commit();
	}
	
	public static boolean remove(Context context, String key) {
		return remove(context, key, true);
	}
	
	/**
	 * When commit is false the editor is dropped without being committed, so the key stays stored,
	 * and true is still returned.
	 */
	public static boolean remove(Context context, String key, boolean commit) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.remove(key);
		return commit ? editor.commit() : true;
	}
	
	public static CodecType[] getTestCallCodecs() {
		return __testCallCodecs;
	}
	
	public static CodecType[] getUsableCodecs() {
		return __fastCodecs;
	}
	
}
