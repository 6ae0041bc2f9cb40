/*
 * Splits a millisecond duration into hours, minutes, seconds and milliseconds and formats them as
 * a clock-style string.
 */
package com.belmevia.lib.android.friendcaller.util.simpletypes;

public class Timespan {
	
	private long _hours;
	private long _minutes;
	private long _seconds;
	private long _millis;

	public Timespan(long millis){
		// Negative input leaves every part at zero.
		if(millis >= 0){
	        // Example for 3,723,456 ms: hours 1, remainder 123,456; minutes 2, remainder 3,456;
	        // seconds 3, millis 456. Hours are not wrapped at 24.
	        _hours = millis / (1000 * 60 * 60);
	        millis %= 1000 * 60 * 60;
	        _minutes = millis / (1000 * 60);
	        millis %= 1000 * 60;
	        _seconds = millis / 1000;
	        _millis = millis % 1000;
		}
	}
	
	public long getHours(){
		return _hours;
	}
	
	public long getMinutes(){
		return _minutes;
	}
	
	public long getSeconds(){
		return _seconds;
	}
	
	public long getMillis(){
		return _millis;
	}
	
	public String toString(){
		return toString(false, false);
	}
	
	/**
	 * The argument goes to includeMillis, so this overload always shows hours and only the flag
	 * decides the milliseconds.
	 */
	public String toString(boolean includeIfZero){
		return toString(true, includeIfZero);
	}
	
	/** Provide human-readable format.
	 * @param includeHours Always includes the hours part, even if zero
	 * @param includeMillis Always includes the milliseconds part, even if zero
	 */
	public String toString(boolean includeHours, boolean includeMillis){
		
		// Each part is zero-padded to two digits; values of 100 or more, possible only for hours,
		// print in full.
		String hours = _hours < 10 ? "0" + _hours : "" + _hours;
		String minutes = _minutes < 10 ? "0" + _minutes : "" + _minutes;
		String seconds = _seconds < 10 ? "0" + _seconds : "" + _seconds;
		
		StringBuilder builder = new StringBuilder();
		if(includeHours){
			builder.append(hours).append(":");
		}
		builder.append(minutes).append(":").append(seconds);
		
		if(includeMillis){
			// Pads to three digits, e.g. 7 becomes "007" and 45 becomes "045", giving output like
			// "01:02:03.456".
			String millis = _millis < 10? "00" + _millis : _millis < 100 ? "0" + _millis : "" + _millis;
			builder.append(".").append(millis);
		}
		
		return builder.toString();		
	}
}
