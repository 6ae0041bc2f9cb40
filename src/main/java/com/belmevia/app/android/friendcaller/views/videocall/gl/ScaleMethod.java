/*
 * Lists scaling modes, each with an integer code; create maps a code back to its mode and returns
 * None for unknown codes.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

public enum ScaleMethod {
	None(-1),
	Original(0),
	FillRatio(1),
	FillScreen(2);
	
	public static ScaleMethod getDefault() {
		return Original;
	}
	
	public static ScaleMethod create(int i) {
		for(ScaleMethod method : ScaleMethod.values()) {
			if(method._value == i)
				return method;
		}
		
		return None;
	}
	
	private int _value;
	
	private ScaleMethod(int i) {
		_value = i;
	}
	
	public int value() {
		return _value;
	}
	
	/**
	 * Cycles through the three non-negative codes: (2 + 1) % 3 wraps FillScreen back to Original,
	 * and None gives (-1 + 1) % 3 = 0, also Original. This relies on None being the only constant
	 * outside 0..2.
	 */
	public ScaleMethod next() {
		final int values = values().length - 1; // -1 is to skip "None"
		int next = (_value + 1) % values;
		return ScaleMethod.create(next);
	}
}
