/*
 * Pairs a group-call stream's info with its screen rectangle and compares regions by value.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.graphics.Rect;

public class VideoCallRegion {
    
    public GroupCallStreamInfo info;
    public Rect rect;

    /**
     * Equal only when both sides have non-null, equal info and non-null rects with the same four
     * edges; a region with null info or rect equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if(o != null && o.getClass() == this.getClass()) {
            VideoCallRegion region = (VideoCallRegion) o;
            if(info != null && region.info != null && info.equals(region.info)) {
                ret = equalsRect(region.rect);
            }
        }
        return ret;
    }

    private boolean equalsRect(Rect rRect) {
        boolean ret = false;
        if(rect != null && rRect != null) {
            ret = rect.left == rRect.left
                    && rect.right == rRect.right
                    && rect.top == rRect.top
                    && rect.bottom == rRect.bottom;
        }
        return ret;
    }

}
