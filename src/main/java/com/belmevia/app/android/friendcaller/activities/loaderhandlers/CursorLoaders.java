/*
 * Declares an empty public class with no fields or methods.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

public class CursorLoaders {
}
