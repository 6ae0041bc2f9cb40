/*
 * Reads and writes streams: fixed-length reads, an int, null-terminated strings, whole-stream
 * text, and copying a stream to a stream or a file.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamExtra {
	/**
	 * Static buffers shared by every call of readInt and readString. Results are decoded or copied
	 * out of them before each method returns.
	 */
	private static byte[] intBuffer = new byte[4];
	
	private static byte[] readBuffer = new byte[1];
	private static byte[] nameBuffer = new byte[128];
	
	public static int readBytes(InputStream stream, byte[] buffer, int count) throws IOException {
		// Reads no more than the buffer length. For example, with a 4-byte buffer and count 10, it
		// reads 4. End of stream returns -1, even if some bytes were already read.
		int toRead = Math.min(buffer.length, count);
		int left = toRead;
		while(left > 0) {
			int res = stream.read(buffer, toRead - left, left);
			if(res < 0) {
				toRead = -1;
				break;
			}			
			left -= res;
		}
		return toRead;
	}
	
	public static int readInt(InputStream stream) throws IOException {
		final byte[] buf = intBuffer;
		
		// Fills all four bytes before ByteExtra.toInt decodes them, and returns -1 at end of
		// stream.
		final int res = StreamExtra.readBytes(stream, buf, buf.length);
		if(res < 0) {
			return -1;
		}
		else 
			return ByteExtra.toInt(buf);		
	}
	
	public static String readString(InputStream stream) throws IOException {
		String ret = null;
		
		byte[] readByte = readBuffer;
		byte[] tmpName = nameBuffer;
		
		int pos = 0;
		int res = 0;
		do {
			res = stream.read(readByte);
			if(res < 0) {
				return null;
			}
			// A zero byte ends the string and is not stored.
			if(readByte[0] == 0) {
				break;
			}
			// Bytes past 128 are still read up to the terminator but are dropped, so the string is
			// cut at 128 bytes and the stream stays at the right position.
			if(pos < tmpName.length) {
				tmpName[pos++] = readByte[0];								
			}	
		} while(res >= 0);	
		// Decodes the stored bytes as UTF-8. End of stream before a zero byte returns null
		// instead.
		ret = new String(tmpName, 0, pos, "utf-8");
		
		return ret; 
	}
	
	public static String readInputStreamAsString(InputStream in) throws IOException {

		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while(result != -1) {
			byte b = (byte)result;
			buf.write(b);
			result = bis.read();
		}
		// ByteArrayOutputStream.toString decodes with the platform default charset. Closing the
		// buffered stream also closes the stream that was passed in.
		String ret = buf.toString();
		
		bis.close();
		buf.close();		
		
		return ret;
	}
	
	public static void inputToOutput(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		try {
			// Copies 1024-byte chunks until read returns -1. Both streams are closed in finally,
			// even when the copy throws.
			for(int len = in.read(buf); len > 0; len = in.read(buf)) {
				out.write(buf, 0, len);
			}
		}
		finally {
			in.close();
			out.close();
		}
	}
	
	public static boolean inputStreamToFile(InputStream in, String filePath) {
		// A null stream or an empty path returns false before any file is opened.
		if(in == null || StringExtra.isNullOrEmpty(filePath)) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(filePath);
			// FileOutputStream creates the file or overwrites what is already there.
			out = new BufferedOutputStream(new FileOutputStream(file));
			inputToOutput(in, out);
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try { in.close(); } catch(IOException ignored) { }
			if(out != null) {
				try { out.close(); } catch(IOException ignored) { }
			}
		}
		
		// Returns true once the copy has completed; a failed copy is printed and returns false.
		return true;		
	}
}
