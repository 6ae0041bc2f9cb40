/*
 * Base task whose result code is always 0; subclasses supply run.
 */
package com.belmevia.lib.android.friendcaller.util.task;

public abstract class RunnableWithResult implements IRunnableWithResult 
{
	@Override
	public int getResultCode(){
		return 0;
	}
	
	abstract public boolean run();
}
