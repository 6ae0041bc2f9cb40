/*
 * Packs and unpacks ints as four big-endian bytes, and splits or joins the 4-bit halves of a byte.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

public class ByteExtra {
	/** Big-endian 4-byte representation of the number **/
	public static byte[] toByteArray(int number) {
		// declare
		byte[] data;
		data = new byte[4];
		// loop
		for(int i=0; i<4; i++) {
			int shift;
			shift = (byte) (i << 3);
			// Mask, then unsigned shift, so bytes come out high first: 0x01020304 gives {1, 2, 3,
			// 4}.
			data[3 - i] = (byte) ((0xFF << shift & number) >>> shift);
		}
		return data;
	}

	/** Int from the first 4 bytes, big-endian **/
	public static int toInt(byte[] data) {
		// declare
		int number;
		number = 0x00000000;
		// loop
		for(int i=0; i<4; i++) {
			int shift;
			shift = (byte) (i << 3);
			// Only data[0..3] are read, and an array shorter than 4 throws. Masking with 0xFF
			// stops sign extension of negative bytes.
			number |= (data[3 - i] & 0x000000FF) << shift;
		}
		return number;
	}

	public static byte nibblesToByte(byte high, byte low){
		// The low argument must be 0..15, or its bits overlap the high nibble: high 0xA and low
		// 0x5 give 0xA5.
		byte ret = (byte)((high << 4) | low); 
		byte highNibble = (byte)((ret >> 4) & 0x0f);
		byte lowNibble = (byte)(ret & 0x0f);
		
		return ret;
	}
	
	public static byte getHighNibble(byte b){
		// The & 0x0f discards sign extension: (byte)0xA5 shifts to 0xFA, which masks to 0x0A.
		return (byte)((b >> 4) & 0x0f); 
	}

	public static byte getLowNibble(byte b){
		return (byte)(b & 0x0f);
	}
}
