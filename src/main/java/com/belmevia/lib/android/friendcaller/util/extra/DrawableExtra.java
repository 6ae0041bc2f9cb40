/*
 * Drawable and bitmap helpers: scaling a drawable's bounds to a height, resizing resource images
 * and bitmaps through a scale matrix, and finding and attaching a country's flag image to a
 * TextView. addFlagLeftOfView gets the flag id from getFlagDrawableId, then sizes the image with
 * adjustIconBoundsToFitHeight before attaching it.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;

public class DrawableExtra {

	/** Sets the drawable's bounds to the requested height,
	 *  scaling the width to keep the aspect ratio.
	 * 
	 * 	@param d The drawable instance to adjust
	 *  @param height the requested height
	 */	
    public static void adjustIconBoundsToFitHeight(Drawable d, int height)
    {
        if (d != null) {
            // The width is scaled by the same ratio as the height. For example, an intrinsic 40x20
            // drawable sized to height 30 gets factor 1.5 and width 60.
            final float iconWidthAdjustFactor = (float)height / (float) d.getIntrinsicHeight();
            final float iconWidth = (float) d.getIntrinsicWidth() * iconWidthAdjustFactor;
            d.setBounds(0, 0, Math.round(iconWidth), height);
        }
    }
	
    /**
     * Decodes the resource at full size, then scales it to exactly w by h, ignoring its aspect
     * ratio.
     */
    public static Drawable resizeImage(Context context, int id, int w, int h) {
        Bitmap orig = BitmapFactory.decodeResource(context.getResources(), id);
        Bitmap resizedBitmap = resizeBitmap(context, orig, w, h);
        return new BitmapDrawable(resizedBitmap);
    }
	
    public static Bitmap resizeBitmap(Context context,  Bitmap orig, int w, int h) {
        int width = orig.getWidth();
        int height = orig.getHeight();
        int newWidth = w;
        int newHeight = h;
        
        // The two axes get independent factors, so 200x100 resized to 50x50 scales by 0.25 and
        // 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);


        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(orig, 0, 0, width, height, matrix, true);
    }
    
    
    /**
     * Finds the resource id by reflection: a code of xy looks up a static int field named flagxy
     * on the drawable class. A null country, or a missing field, gives 0.
     */
    public static int getFlagDrawableId(Country c) {
    	int ret = 0;
    	if (c != null) {
    		Class<R.drawable> res = R.drawable.class;
    		String flagName = "flag" + c.getCode();
    		try {
    			ret = res.getField(flagName).getInt(null);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return ret;
    }
    
    
    /**
     * Uses the default id only when the country is null; a country without a flag gives 0. An id
     * of 0, or a null drawable, clears the view's compound drawables and returns false. Otherwise
     * the flag is set on the left with small padding and vertical centring, and the method returns
     * true.
     */
    public static boolean addFlagLeftOfView(Context context, TextView view, Country country, int defaultFlagResId) {
    	int flagResId;
        
        if (country == null) {
            flagResId = defaultFlagResId;
        }
        else {
            flagResId = getFlagDrawableId(country);
        }
        
        if (flagResId == 0) {
            view.setCompoundDrawables(null, null, null, null);
        }
        else 
        {
            Drawable img = context.getResources().getDrawable(flagResId);
            
            if (img == null) {
                view.setCompoundDrawables(null, null, null, null);
            }
            else {
            	int height = img.getIntrinsicHeight();
            	// setCompoundDrawables needs bounds already set; using the intrinsic height keeps
            	// the intrinsic width as well.
            	DrawableExtra.adjustIconBoundsToFitHeight(img, height);                    
                int m = context.getResources().getDimensionPixelSize(com.belmevia.codecs.R.dimen.std_inner_padding_small);
                view.setCompoundDrawablePadding(m);
                view.setCompoundDrawables(img, null, null, null);
                view.setGravity(Gravity.CENTER_VERTICAL);
            	return true;
            }
        }
        return false;
    }
    
}
