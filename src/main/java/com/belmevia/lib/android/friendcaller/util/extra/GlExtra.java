package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * OpenGL ES helpers.
 */
public class GlExtra {
	
	/**
	 * A colour part 0..255 as 0..1.
	 */
	public static float colorToFloat(int value) {
		return value / 255f;
	}
	
	/**
	 * Loads the drawable, scaled to width x height, into a new texture and returns its id. With
	 * powerOfTwo the texture is made as large as the next powers of two and the image fills its
	 * top left part; the callers scale their texture coordinates to match.
	 */
	public static int loadGLTextureFromResource(Context context, int resId, int width, int height, boolean powerOfTwo) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
		Bitmap texture = scaled;
		if(powerOfTwo) {
			texture = Bitmap.createBitmap((int) MathExtra.getNextPowerOfTwo(width), (int) MathExtra.getNextPowerOfTwo(height), Bitmap.Config.ARGB_8888);
			new Canvas(texture).drawBitmap(scaled, 0, 0, null);
		}
		
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texture, 0);
		return ids[0];
	}
}
