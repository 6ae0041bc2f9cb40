/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.belmevia.app.android.friendcaller.activities;

public class ActivityHandler  {

}
