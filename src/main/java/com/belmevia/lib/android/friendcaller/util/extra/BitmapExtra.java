package com.belmevia.lib.android.friendcaller.util.extra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Scales, decodes and encodes bitmaps.
 */
public class BitmapExtra {
	
	/**
	 * The bitmap scaled to exactly width x height, filtered.
	 */
	public static Bitmap createScaledBitmap2(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	/**
	 * The image file scaled to fit into width x height, keeping its aspect; null if it can't be
	 * decoded.
	 */
	public static Bitmap createScaledBitmap2(String path, int width, int height) {
		return createScaledBitmap(path, width, height);
	}
	
	/**
	 * The image file scaled to fit into width x height, keeping its aspect; null if it can't be
	 * decoded.
	 */
	public static Bitmap createScaledBitmap(String path, int width, int height) {
		Bitmap b = decodeSampledBitmapFromFile(path, width, height);
		if(b == null) {
			return null;
		}
		float ratio = Math.min((float) width / b.getWidth(), (float) height / b.getHeight());
		if(ratio >= 1f) {
			return b;
		}
		return createScaledBitmap2(b, Math.max(1, Math.round(b.getWidth() * ratio)), Math.max(1, Math.round(b.getHeight() * ratio)));
	}
	
	/**
	 * Decodes the file at the largest power-of-two reduction that still leaves it at least
	 * reqWidth x reqHeight, so a large photo does not fill the memory; null if it can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while(options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * The bitmap as PNG; null for null.
	 */
	public static byte[] toByteArray(Bitmap bitmap) {
		if(bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
