/*
 * Callback receiving the provider that changed and its current map.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import java.util.Map;

public interface IItemsChangedListener<K,V>{
	void onItemsChanged(IItemsProvider<K,V> itemsProvider, Map<K,V> items);
}
