/*
 * Mutable holder for returning a second value, such as BitmapCache's error code; set ignores a
 * null holder.
 */
package com.belmevia.lib.android.friendcaller.util.simpletypes;

public class Out<T> {

	public T value;

	public Out(){}
	public Out(T val_) {
		value = val_;
	}

	public static <T> void set(Out<T> out, T value){
		if(out != null)
			out.value = value;
	}

}
