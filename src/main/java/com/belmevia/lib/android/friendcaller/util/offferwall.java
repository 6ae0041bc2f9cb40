/*
 * Declares an empty public class with no fields or methods.
 */
package com.belmevia.lib.android.friendcaller.util;

public class offferwall {
}
