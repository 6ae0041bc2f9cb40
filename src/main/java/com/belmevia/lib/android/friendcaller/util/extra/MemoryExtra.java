/*
 * Frees cached video and byte buffers by clearing three shared depots and then asking the JVM to
 * collect garbage.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import com.telnevex.util.ByteArrayDepot;
import com.belmevia.lib.android.friendcaller.video.VideoDecodingBufferDepot;
import com.belmevia.lib.video.VP8Frame;

public class MemoryExtra {

    private static Object _mutex = new Object();

    private static long __maxMem = Runtime.getRuntime().maxMemory();

    /*
     * Always reports that enough memory is available.
     */
    public static boolean ensureFreeSpace(long size) {
        return true;
    }
    
    /**
     * The three depots are cleared first, so the System.gc() request runs once their arrays are no
     * longer referenced.
     */
    public static void clearDepots() {
    	VP8Frame.getByteArrayDepot().clear();
    	VideoDecodingBufferDepot.instance().clear();
    	ByteArrayDepot.instance().clear();
        System.gc();
    	
    }

}
