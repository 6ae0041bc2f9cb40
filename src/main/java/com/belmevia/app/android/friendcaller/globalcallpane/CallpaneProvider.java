/*
 * Contract for a provider of call-pane data: start and stop each return a long, and
 * implementations keep the last valid status, whether a call runs, the interlocutor id and a time
 * value. CallbarProvider implements it.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.lib.android.friendcaller.ControlFoundation.BaseDataProvider;
import com.belmevia.lib.android.friendcaller.common.CallStatus;

public abstract class CallpaneProvider extends BaseDataProvider<CallpaneData> {
	abstract public long start();	
	abstract public long stop();	
	abstract public boolean isStarted();
	 

	abstract public CallStatus getLastValidStatus();
	abstract public void setLastValidStatus(CallStatus status);
	abstract public boolean isCallRunning();
	
	abstract public void setInterlocutorId(String id);
	abstract public String getInterlocutorId();

	abstract public void setTime(long value);
	abstract public long getTime();
}
