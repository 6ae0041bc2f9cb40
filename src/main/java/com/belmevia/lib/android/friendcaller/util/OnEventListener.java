package com.belmevia.lib.android.friendcaller.util;

/**
 * Told of an event with its data, e.g. by a WeakEventHandler.
 */
public interface OnEventListener<T> {
	void onEvent(T data);
}
