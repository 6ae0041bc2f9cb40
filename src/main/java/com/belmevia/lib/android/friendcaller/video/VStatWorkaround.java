/*
 * Declares an empty class with no fields or methods.
 */
package com.belmevia.lib.android.friendcaller.video;

public class VStatWorkaround
{
}
