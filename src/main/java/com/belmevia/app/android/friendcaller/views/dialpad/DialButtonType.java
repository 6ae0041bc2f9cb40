/*
 * Identifies each dial-pad button. toString gives the digit buttons their digit and the plus
 * button "+", which the dial pad appends to the number field. isNumber separates the ten digit
 * buttons from the control buttons.
 */
package com.belmevia.app.android.friendcaller.views.dialpad;

public enum DialButtonType {
	None,
	Button0,
	Button1,
	Button2,
	Button3,
	Button4,
	Button5,
	Button6,
	Button7,
	Button8,
	Button9,
	ButtonAddSign,	
	ButtonDelete,
	ButtonHistory,
	ButtonCall,	
	ButtonAssist;
//--------------------------------------------------------------------------------------	
	public String toString(){
		// The labels of the control buttons do not follow the constant names: ButtonHistory yields
		// "clear" and ButtonAssist yields "history". None falls to the default and yields null.
		switch(this){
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
		case ButtonAddSign:
			return "+";
		case ButtonDelete:
			return "delete";
		case ButtonHistory:
			return "clear";
		case ButtonCall:
			return "call";
		case ButtonAssist:
			return "history";
		default:
			return null;
		}
	}
//--------------------------------------------------------------------------------------
	public boolean isNumber(){
		// True only for Button0 through Button9.
		switch(this){
		case Button0:
		case Button7:
		case Button8:
		case Button9:
		case Button5:
		case Button6:
		case Button3:
		case Button4:
		case Button2:
		case Button1:
			return true;
		default:
			return false;
		}
		
	}
//--------------------------------------------------------------------------------------	
}
