/*
 * Logs msg as debug entries of at most 2048 characters each; a 5000-character message gives three
 * entries: 2048, 2048 and 904.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import com.belmevia.lib.androidlog.Ln;

public class LogExtra {
	public static void logLargeMessage(final String tag, final String msg) {
		final int MAX_LEN = 2048;
		int fp = 0;
		while (fp < msg.length() / MAX_LEN + 1) {
			int lastIdx = ((fp + 1) * MAX_LEN > msg.length()) ? msg.length()
					: ((fp + 1) * MAX_LEN);
			Ln.d(tag, msg.substring(fp * MAX_LEN, lastIdx));
			fp = fp + 1;

		}
	}

}
