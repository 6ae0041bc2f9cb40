/*
 * Enum with two constants, In and Out, for a call's direction.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

public enum CallDirection {
	In,
	Out
}
