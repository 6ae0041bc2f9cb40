/*
 * Defines a task whose run reports success and exposes a result code.
 */
package com.belmevia.lib.android.friendcaller.util.task;

public interface IRunnableWithResult 
{
	boolean run();
	int getResultCode();
}
