/*
 * Items provider with String keys that adds nothing to BaseItemsProvider.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

public class StringKeyItemsProvider<V> extends BaseItemsProvider<String, V> {

}
