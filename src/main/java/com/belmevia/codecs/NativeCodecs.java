/*
 * Singleton whose class initialization loads the native_codecs library; a load failure is only
 * printed, so the class and its instance still exist without the library.
 */
package com.belmevia.codecs;

import android.util.Log;

public class NativeCodecs {
    private static NativeCodecs _instance = new NativeCodecs();

    static {
        try {
            Log.d("fc_tmp", "Loading library: native_codecs...");
            System.loadLibrary("native_codecs");
            Log.d("fc_tmp", "Loading library: native_codecs - done.");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static NativeCodecs instance() {
        return _instance;
    }
}
