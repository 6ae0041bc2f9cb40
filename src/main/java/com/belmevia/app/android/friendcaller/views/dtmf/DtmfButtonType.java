package com.belmevia.app.android.friendcaller.views.dtmf;

/**
 * Keys of the DTMF pad. value() is the code sent on a click (the DTMF event: 0-9, 10 for the
 * asterisk, 11 for the sharp) and differs from ordinal().
 */
public enum DtmfButtonType {
	None		(-1),
	Button0		(0),
	Button1		(1),
	Button2 	(2),
	Button3		(3),
	Button4		(4),
	Button5 	(5),
	Button6		(6),
	Button7		(7),
	Button8		(8),
	Button9		(9),
	ButtonAsterisk(10),
	ButtonSharp (11);
		
	public int value() {
		return _value;
	}
	
	@Override
	public String toString() {
		switch (this) {
		case Button0:
			return "0";
		case Button1:
			return "1";
		case Button2:
			return "2";
		case Button3:
			return "3";
		case Button4:
			return "4";
		case Button5:
			return "5";
		case Button6:
			return "6";
		case Button7:
			return "7";
		case Button8:
			return "8";
		case Button9:
			return "9";
		case ButtonAsterisk:
			return "*";
		case ButtonSharp:
			return "#";
		// None has no key label, so it yields null.
		default:
			return null;
		}
	}
	
	DtmfButtonType(int value) {
		_value = value;
	}
	private int _value;
}
