package com.belmevia.lib.androidlog;

import android.util.Log;

/**
 * The app's logger. d, i and w write only while logging is enabled; e and x always write.
 * The message is formatted only when arguments are given, so a message that already holds a
 * '%' is written as it is, and a bad format writes the raw message instead of throwing.
 */
public class Ln {
	private static volatile boolean __isEnabled = false;
	
	public static void enableLogging(boolean enable) {
		__isEnabled = enable;
	}
	
	public static boolean isLoggingEnabled() {
		return __isEnabled;
	}
	
	public static void d(String tag, String msg, Object... args) {
		if(__isEnabled) {
			write(Log.DEBUG, tag, null, msg, args);
		}
	}
	
	public static void i(String tag, String msg, Object... args) {
		if(__isEnabled) {
			write(Log.INFO, tag, null, msg, args);
		}
	}
	
	public static void w(String tag, String msg, Object... args) {
		if(__isEnabled) {
			write(Log.WARN, tag, null, msg, args);
		}
	}
	
	public static void e(String tag, String msg, Object... args) {
		write(Log.ERROR, tag, null, msg, args);
	}
	
	public static void e(String tag, Throwable t, String msg, Object... args) {
		write(Log.ERROR, tag, t, msg, args);
	}
	
	/**
	 * Always written, whether logging is enabled or not.
	 */
	public static void x(String tag, String msg, Object... args) {
		write(Log.INFO, tag, null, msg, args);
	}
	
	private static void write(int priority, String tag, Throwable t, String msg, Object... args) {
		try {
			String text = format(msg, args);
			if(t != null) {
				text = text + '\n' + Log.getStackTraceString(t);
			}
			Log.println(priority, tag == null ? "" : tag, text);
		}
		catch(Throwable ignore) {
			// logging never breaks the caller
		}
	}
	
	private static String format(String msg, Object... args) {
		if(msg == null) {
			return "null";
		}
		if(args == null || args.length == 0) {
			return msg;
		}
		try {
			return String.format(msg, args);
		}
		catch(Exception e) {
			return msg;
		}
	}
}
