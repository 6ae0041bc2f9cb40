/*
 * A key-value pair of strings whose first() and second() return the inherited key and value.
 */
package com.belmevia.lib.android.friendcaller.util.simpletypes;

public class StringPair extends KeyValuePair<String, String> {
	

	public StringPair(String key, String value) {
		super(key, value);
	}

	public String first(){
		return key;
	}
	
	public String second(){
		return value;
	}
	
}
