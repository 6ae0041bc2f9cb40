/*
 * Enum with two constants, Pre and Post, declared in that order.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

public enum ChronoState {
	Pre,
	Post
}
