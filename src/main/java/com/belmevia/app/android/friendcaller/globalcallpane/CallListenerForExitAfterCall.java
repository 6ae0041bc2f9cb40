/*
 * Singleton listener that closes the app a few seconds after a call ends. start and stop add or
 * remove it on the call provider reached through FriendCallerServiceMediator's event listener.
 * Both do nothing if any link of that chain is null, and they only print any exception raised.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;

import java.util.Timer;
import java.util.TimerTask;

/*
	Listen on callpane data changed and start timer to exit application when call has ended.
*/
public class CallListenerForExitAfterCall implements IDataChangedListener<CallpaneData> {
	
	private static CallListenerForExitAfterCall __instance = new CallListenerForExitAfterCall();
	
	public static CallListenerForExitAfterCall instance() {
		return __instance;
	}
	
	private CallListenerForExitAfterCall(){
		
	}
	
	

	@Override
	public synchronized void onDataChanged(CallpaneData data) {
		if(data != null && data.isValid(CallpaneData.ValidContent.Status) && 
				data.getStatus().isTerminationStatus()){
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					// Cancelling its own Timer ends that timer's background thread after this
					// single run.
					timer.cancel();
					FriendCallerApp.close(null);
				}
			};
			
			timer.schedule(task, 3000);
		}
		
	}
	
	public void start(){
		if(FriendCallerServiceMediator.instance() != null && 
				FriendCallerServiceMediator.instance().getEventListener() != null &&
				FriendCallerServiceMediator.instance().getEventListener().getCallProvider() != null)
		{
			try{
				FriendCallerServiceMediator.instance().getEventListener().getCallProvider().addDataChangedListener(this);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	public void stop(){
		if(FriendCallerServiceMediator.instance() != null && 
				FriendCallerServiceMediator.instance().getEventListener() != null &&
				FriendCallerServiceMediator.instance().getEventListener().getCallProvider() != null)
		{
			try{
				FriendCallerServiceMediator.instance().getEventListener().getCallProvider().removeDataChangedListener(this);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	
	

}
