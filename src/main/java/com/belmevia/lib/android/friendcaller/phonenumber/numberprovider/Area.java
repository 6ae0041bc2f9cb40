/*
 * Describes one area of a country's number plan (its name, integer code, number type and a length)
 * and moves it between a DOM element, a compact byte record and an InputStream. toByteArray writes
 * the record that deserialize reads back, and Country writes and reads whole lists of these
 * records in the same order. Areas compare and are equal by code alone.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import com.belmevia.lib.android.friendcaller.util.extra.ByteExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StreamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.w3c.dom.Element;

public class Area implements Comparable<Area>, Serializable {
	private String 		_name;
	private int			_code;
	private byte 		_type;
	/**
	 * Left out of Java serialization; it survives only in the low nibble of the byte record.
	 */
	private transient byte _length;
	
	private static final String __attrName = "N";
	private static final String __attrType = "T";
	private static final String __attrCode = "C";
	private static final String __attrLength = "L";
	
	/**
	 * Returns null when e is null, when any of the four attributes is empty or absent (DOM gives
	 * an empty string then), or when parsing throws; an unknown type text becomes NumberType.None.
	 */
	public static Area create(Element e) {
		Area res = null;
		try {
			if(e != null) {
				String name = e.getAttribute(__attrName);
				String type = e.getAttribute(__attrType);
				String code = e.getAttribute(__attrCode);
				String length = e.getAttribute(__attrLength);
				
				if(!StringExtra.isNullOrEmpty(name) && 
					!StringExtra.isNullOrEmpty(type) &&
					!StringExtra.isNullOrEmpty(code) &&
					!StringExtra.isNullOrEmpty(length)) {
					
					NumberType nt = NumberType.create(type);
					int areaCode = Integer.parseInt(code);
					byte valLength = Byte.parseByte(length);
					
					res = new Area(name, areaCode, nt, valLength);
				}
			}

		}
		catch(Exception e2) {
			e2.printStackTrace();
		}
		
		return res;
	}
	
	public Area() { }
	public Area(String name, int code, NumberType type, byte length) {
		setName(name);
		setCode(code);
		setType(type);
		setLength(length);
	}
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public int getCode() {
		return _code;
	}
	public void setCode(int code) {
		_code = code;
	}
	public NumberType getType() {
		return NumberType.create(_type);
	}
	public void setType(NumberType type) {
		// Stores only the byte value, which getType maps back to the enum; a null type throws
		// here.
		_type = type.value();
	}
	public byte getLength() {
		return _length;
	}
	public void setLength(byte length) {
		_length = length;
	}
	
	public byte[] toByteArray() {
		// Uses the platform default charset, and the name must hold no zero byte because the zero
		// written after it ends the name.
		byte[] name = _name.getBytes();
		// Layout is the name bytes, one zero terminator, four code bytes, then one byte for type
		// and length; a three-byte name gives 3 + 1 + 4 + 1 = 9 bytes.
		final int len = name.length + 1 //zero byte
						+ 4 //Int
						+ 1; //Type
		
		byte[] res = new byte[len];
		System.arraycopy(name, 0, res, 0, name.length);
		res[name.length] = 0;
		byte[] code = ByteExtra.toByteArray(_code);
		System.arraycopy(code, 0, res, name.length + 1, code.length);
		
		// Type and length must each fit in four bits to survive, since deserialize reads the type
		// from the high nibble and the length from the low one.
		int tl = ByteExtra.nibblesToByte(_type, _length);
		res[res.length - 1] = (byte)tl;
		
		return res;
	}
	
	public static Area deserialize(InputStream is) {
		Area res = null;
		try {
			String name = StreamExtra.readString(is);
			// An empty or null name means no further record, and the null result ends the read
			// loop in Country.
			if(!StringExtra.isNullOrEmpty(name)) {
				int code = StreamExtra.readInt(is);
				byte typedata = deserializeTypeAndLength(is);
				byte typenibble = ByteExtra.getHighNibble(typedata);
				byte lengthnibble = ByteExtra.getLowNibble(typedata);
				
				NumberType type = NumberType.create(typenibble);
				res = new Area(name, code, type, lengthnibble);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	private static byte deserializeTypeAndLength(InputStream is) throws IOException {
		byte[] buffer = new byte[1];
		int bytesRead = StreamExtra.readBytes(is, buffer, buffer.length);
		// A negative read count yields 0, so both nibbles then read as 0.
		return bytesRead < 0 ? 0 : buffer[0];
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_name).append(" (")
			.append(_code)
			.append(")");
		
		return sb.toString();
	}
	
	@Override
	public int compareTo(Area another) {
		// Orders areas by ascending code.
		return _code - another.getCode();
	}
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if(o instanceof Area) {
			Area other = (Area)o;
			// Only the code counts, so two areas with the same code and different names are equal.
			res = other.getCode() == _code;
		}
		
		return res;
	}
}
