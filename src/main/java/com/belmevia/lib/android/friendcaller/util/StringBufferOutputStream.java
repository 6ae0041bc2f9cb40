package com.belmevia.lib.android.friendcaller.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * An output stream in memory; toString gives what was written, read as UTF-8.
 */
public class StringBufferOutputStream extends ByteArrayOutputStream {
	
	@Override
	public synchronized String toString() {
		try {
			return toString("UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
