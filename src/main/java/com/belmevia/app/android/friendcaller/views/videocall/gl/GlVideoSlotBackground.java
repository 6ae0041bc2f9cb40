/*
 * Caches the textures made for video slot backgrounds by frame resolution, so rectangles of the
 * same size reuse one texture instead of each making its own. A map passed to the constructor is
 * shared with every other holder of it. Without one, each instance gets a private map.
 * createTexture checks the map first and only asks the parent class to make a texture on a miss.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.common.Resolution;

import java.util.TreeMap;

public class GlVideoSlotBackground extends GlTexturedRectangle {
	// -------------------------------------------------------------------------
	// Private members
	// -------------------------------------------------------------------------
	private final TreeMap<Resolution, Integer> _texturePool;
	// =========================================================================
	// Constructor
	// =========================================================================
	public GlVideoSlotBackground(int resourceId, TreeMap<Resolution, Integer> pool) {
		super(resourceId);
		
		// A null pool gives this instance a private cache, so nothing is shared with other
		// backgrounds.
		_texturePool = (pool == null ? new TreeMap<Resolution, Integer>() : pool);
	}

	// =========================================================================
	// Overrides
	// =========================================================================
	@Override
	protected int createTexture(Context context, int width, int height) {
		// TreeMap finds keys by Resolution's ordering rather than equals, so two resolutions that
		// compare equal share one cached texture.
		final Resolution res = new Resolution(width, height);
		
		Integer texture = null;
		if((texture = _texturePool.get(res)) != null) {
			return texture;
		}
		else {
			texture = super.createTexture(context, width, height);
			// The cache never evicts, so the texture for each size seen stays in the map for as
			// long as the map lives.
			_texturePool.put(res, texture);
			return texture;
		}

	}
	
	
}
