/*
 * Caches drawables by string key through soft references, which the garbage collector may clear.
 * The eldest entry is reported for removal whenever size() goes above getCacheSize().
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Map;

public class SoftDrawableCache extends Cache<String, SoftReference<Drawable>> {
	
	public SoftDrawableCache(int cacheSize){
		super(cacheSize);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Drawable>> eldest) {
		boolean result = size() > getCacheSize();
		if(result){
			SoftReference<Drawable> imageRef = eldest.getValue();
			Drawable image = imageRef.get();
		}
		
		return result;
	}
}
