/*
 * Static helpers that convert between arrays: object arrays to lists, shorts to big-endian bytes
 * or to doubles, plus random filling and finding the index of the largest value. Each helper works
 * on the array it is given and keeps no state.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class ArraysExtra {

	public static <T> ArrayList<T> toArrayList(T[] array) {
		ArrayList<T> ret = null;
		if (array == null)
			return ret;

		ret = new ArrayList<T>(array.length);
		for (T curItem : array) {
			ret.add(curItem);
		}
		return ret;
	}
	
	/**
	 * Each short becomes two big-endian bytes, so {0x0102} gives {1, 2}. A null array throws
	 * inside the try and yields null.
	 */
	public byte[] toByteArray(short[] array){
		byte[] result = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new  DataOutputStream(byteStream);
			for(final short curShort:array){
				dataStream.writeShort(curShort);
			}
			dataStream.flush();
			result = byteStream.toByteArray();
		} catch (Exception e) {
			// ignored, null is returned on failure
		} 
		
		return result;
	}
	
	public static void fillArrayByRandom(short[] array, Random rand){
		if(rand==null)
			rand = new Random();
		for(int i=0; i<array.length; ++i){
			// Only the low 16 bits of the random int are kept, so values cover the whole short
			// range.
			array[i] = (short)rand.nextInt();
		}
	}
	
	public static void shortToDoubleArray(short[] shortArray, double[] doubleArray){
		if(shortArray.length != doubleArray.length)
			throw new IllegalArgumentException();
		
		for(int i=0; i<shortArray.length; ++i)
			doubleArray[i] = (double)shortArray[i];
	}
	
	public static int indexOfMax(double[] array){
		if(array == null)
			throw new IllegalArgumentException();
		
		
		// Starting below every finite value means the first element always wins. The strict >
		// keeps the first index on ties. An empty array, or one holding only NaN or negative
		// infinity, returns -1.
		double max = Double.NEGATIVE_INFINITY;
		int ret = -1;
		for(int i=0; i<array.length; ++i){
			if(array[i] > max){
				max = array[i];
				ret = i;
			}
		}
		return ret;
	}

}
