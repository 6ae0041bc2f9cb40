package com.belmevia.lib.android.friendcaller.util.extra;

/**
 * Thread helpers.
 */
public class ThreadExtra {
	
	/**
	 * The current thread's call stack, one frame a line, without this method's own frames.
	 */
	public static String getCallStack() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// 0 is getStackTrace, 1 is this method
		for(int i = 2; i < trace.length; ++i) {
			sb.append("\tat ").append(trace[i]).append('\n');
		}
		return sb.toString();
	}
	
	/**
	 * Sleeps; an interrupt ends the sleep and stays set on the thread.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
