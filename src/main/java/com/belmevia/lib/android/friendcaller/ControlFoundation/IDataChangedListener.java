/*
 * Single-method callback receiving the new value of type T.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

public interface IDataChangedListener<T> {
	void onDataChanged(T data);
}
