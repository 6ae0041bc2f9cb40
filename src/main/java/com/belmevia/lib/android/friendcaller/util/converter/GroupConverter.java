/*
 * Declares a converter class that has no fields or methods.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

public class GroupConverter {

}
