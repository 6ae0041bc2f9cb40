/*
 * Holds one country's name, dial code, two-letter ISO text and its areas keyed by area code, built
 * either from a DOM element or from the byte stream that toByteArray produces. desirialize reads
 * the header and then Area records until one comes back null. A static flag set by
 * stopDeserialization lets another thread cancel the read between records, and that thread is
 * woken on the mutex it passed when the read ends. Static state also records whether a read is
 * running and which country code it last started.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

import com.belmevia.lib.android.friendcaller.util.extra.ByteExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StreamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Country implements Serializable, Comparable<Country> {
	private String 							_name;
	private int								_code;
	private String							_iso2;
	/**
	 * The TreeMap keeps areas in ascending code order, which fixes the order of getAreas and of
	 * toByteArray; adding a second area with the same code replaces the first.
	 */
	private Map<Integer, Area> 				_areas = Collections.synchronizedMap(new TreeMap<Integer, Area>());

	private static final String __attrName 	= "N";
	private static final String __attrCode 	= "C";
	
	private static final Object __serializationMutex = new Object();
	private static boolean 	__isDeserializationRunning = false;
	/**
	 * Volatile so the read loop sees a stop request made by another thread between two area
	 * records.
	 */
	private static volatile boolean 	__stopDesrialization;
	private static Object 	__stopMutex;
	private static int		__lastDeserialization = -1;
	
	/**
	 * Returns null when e is null or the code attribute is missing or not a number; child elements
	 * that Area.create rejects are skipped.
	 */
	public static Country create(Element e) {
		Country country = null;
		try {
			String name = e.getAttribute(__attrName);
			String codeString = e.getAttribute(__attrCode);
			int code = Integer.parseInt(codeString);
			country = new Country(name, code);
			
			NodeList nodes = e.getChildNodes();
			for(int i = 0; i < nodes.getLength(); ++i) {
				Node curNode = nodes.item(i);
				if(curNode.getNodeType() == Node.ELEMENT_NODE) {
					Area area = Area.create((Element)curNode);
					if(area != null) {
						country.addArea(area);
					}
				}
			}
		}
		catch(Exception e2) {
			e2.printStackTrace();
			country = null;
		}
		return country;
	}
	
	public Country() { }
	public Country(String name, int code, String iso2) {
		_name = name;
		_code = code;
		_iso2 = iso2;
	}
	
	public Country(String name, int code) {
		this(name, code, null);
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	public synchronized Area[] getSortedAreas() {
		Collection<Area> areas = getAreas();
		Area[] res = new Area[areas.size()];
		areas.toArray(res);
		// Orders by name, then by code when names are equal.
		Arrays.sort(res, new Comparator<Area>() {

			@Override
			public int compare(Area lhs, Area rhs) {
				int res = lhs.getName().compareTo(rhs.getName());
				if(res == 0) {
					res = lhs.getCode() - rhs.getCode(); 
				}
				return res;
			}
			
		});
		
		return res;
	}

	public synchronized Collection<Area> getAreas() {
		return _areas.values();
	}
	
	public Area getArea(int code) {
		return _areas.get(code);
	}
	
	public synchronized void addArea(Area area) {
		_areas.put(area.getCode(), area);
	}
	
	public void setCode(int code) {
		_code = code;
	}
	
	public int getCode() {
		return _code;
	}
	
	public void setIso2(String iso2) {
		_iso2 = iso2;
	}
	
	public String getIso2() {
		return _iso2;
	}
	
	public byte[] toByteArray() {
		ArrayList<byte[]> arrayOfBytes = new ArrayList<byte[]>();
		int fullLength = 0;
		for(Area cur : getAreas()) {
			byte[] axadBytes = cur.toByteArray();
			arrayOfBytes.add(axadBytes);
			fullLength += axadBytes.length;
		}
		
		byte[] name 	= _name.getBytes();
		// The header is the name, a zero byte and four code bytes, followed by every area record
		// with no count or end marker; the reader stops at the first record that comes back null.
		byte[] res 		= new byte[fullLength + (name.length + 1 + 4)];
		
		System.arraycopy(name, 0, res, 0, name.length);
		res[name.length] = 0;
		byte[] code = ByteExtra.toByteArray(_code);
		System.arraycopy(code, 0, res, name.length + 1, code.length);
		
		int curPos = name.length + code.length + 1;
		
		for(byte[] cur : arrayOfBytes) {
			System.arraycopy(cur, 0, res, curPos, cur.length);
			curPos += cur.length;
		}
		
		return res;
	}
	
	public static Country desirialize(InputStream is) {
		Country res = null;
		// Only one read runs at a time; a second caller blocks here until the first finishes.
		synchronized(__serializationMutex) {
			__isDeserializationRunning = true;
			
			try {
				// Cleared at the start, so a stop request made before this call has no effect on
				// it.
				__stopDesrialization = false;
				String name = StreamExtra.readString(is);
				if(StringExtra.isNullOrEmpty(name)) {
					return null;
				}
				int code = StreamExtra.readInt(is);
				// Set before the areas are read, so it also names a read that was later stopped or
				// failed.
				__lastDeserialization = code;
				
				res = new Country(name, code);
				
				Area curArea = Area.deserialize(is);
				while(__stopDesrialization == false && curArea != null) {
					if(isJunkArea(curArea) == false) {
						res.addArea(curArea);
					}
					curArea = Area.deserialize(is);
				}
				
				// A stopped read returns null instead of a partial country.
				if(__stopDesrialization == true) {
					res = null;
				}
				
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				__isDeserializationRunning = false;
				// Wakes the thread that passed its mutex to stopDeserialization; this runs on
				// every exit, including the early return for an empty name.
				if(__stopMutex != null) {
					synchronized(__stopMutex) {
						__stopMutex.notifyAll();
					}
				}
			}
			
			return res;
		}
	}
	
	private static boolean isJunkArea(Area area) {
		// Drops null areas, areas with no name and areas named exactly "3".
		return area == null || area.getName() == null || area.getName().equals("3");
	}
	
	/**
	 * Only sets the flag and the mutex; the caller waits on that mutex itself, and the notify
	 * comes when the running read ends.
	 */
	public static void stopDeserialization(Object mutex) {
		__stopDesrialization = true;
		__stopMutex = mutex; 
	}
	
	public static boolean isDeserializationRunning() {
		return __isDeserializationRunning;
	}
	
	public static int getLastDesrialization() {
		return __lastDeserialization;
	}
	
	/**
	 * With false it gives the name and the upper-cased ISO text, such as "Name (DE)", and needs a
	 * non-null ISO value; with true it gives the dial-code form.
	 */
	public String toString(boolean areas) {
		if(areas)
			return toString();
		else {
			StringBuilder sb = new StringBuilder();
			sb.append(_name)
				.append(" (")
				.append(_iso2.toUpperCase())
				.append(")");
			return sb.toString();
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Name followed by the dial code, such as "Name (+49)".
		sb.append(_name)
			.append(" (+")
			.append(_code)
			.append(")");
		return sb.toString();
	}

	@Override
	public int compareTo(Country another) {
		// Orders by name only, so a sorted set holds one country per name.
		return _name.compareTo(another._name);
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if(o instanceof Country) {
			Country other = (Country)o;
			res = other.getCode() == _code && other.getName().equals(_name);
		}
		
		return res;
	}
}
