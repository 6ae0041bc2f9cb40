/*
 * Maps a failed task's result code to the message shown for it.
 */
package com.belmevia.lib.android.friendcaller.util.task;

public interface INegativeFinshMesageGetter 
{
	String getNegativeFinishMessage(final int responseCode);
}
