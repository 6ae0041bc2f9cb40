/*
 * Caches bitmaps by string key through soft references, which the garbage collector may clear
 * under memory pressure. The eldest entry is reported for removal once size() exceeds
 * getCacheSize().
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;

class SoftBitmapCache extends Cache<String, SoftReference<Bitmap>> {
	
	public SoftBitmapCache(int cacheSize){
		super(cacheSize);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
		boolean result = size() > getCacheSize();
		if(result){
			SoftReference<Bitmap> imageRef = eldest.getValue();
			Bitmap image = imageRef.get();
		}
		
		return result;
	}
}
