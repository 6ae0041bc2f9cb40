/*
 * Runs the client's start-up sequence and decides when initialization counts as finished. In full
 * mode, run asks the mediator to load the profile, friends, contacts, message history, call
 * history and open invites, passing itself as the listener, and refreshes the user credit. In both
 * modes it then waits for the SIP handler and registers. Worker threads report through
 * onThreadFinished, which maps the thread's class to an id and removes it from _unfinishedThreads.
 * When that set empties, onProcessFinished marks the mediator initialized and fires the finish and
 * online-status events.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.FinishedInitializationEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.androidlog.Ln;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class InitThread implements Runnable, IThreadFinishedListener{
	private final SipMediator _client;
	/**
	 * Ids of the workers still awaited. Only __idProfile is ever added, so only a report that maps
	 * to that id can empty the set.
	 */
	private final Set<Integer> _unfinishedThreads = new HashSet<Integer>();
	private static int __threadCount = 6;
	private static int __idThis = 0;
	private static int __idProfile = 1;
	private static int __idFriends = 2;
	private static int __idContacts = 3;
	private static int __idMessageHistory = 4;
	private static int __idCallHistory = 5;
	private static int __idOpenInvites = 6;
	private static long __backgroundTaskId = -1;
	/**
	 * Shared by every instance and sent as the properties of the status-change event.
	 */
	private static Properties __onlineStatusProperties = new Properties();
	private final boolean _useMinimumInitialization;
	
	static{
		__onlineStatusProperties.put("STATUS", "ONLINE");
	}
	
	public InitThread(SipMediator client, boolean useMinimumInitialization){
		_client = client;
		_useMinimumInitialization = useMinimumInitialization;
		initUnfinishedThreads();
	}
	
	public void initUnfinishedThreads(){
		_unfinishedThreads.add(__idProfile);
	}
	
	@Override
	public synchronized void run(){
		Ln.d("fc_mediator", "Init...");
		
		finishBackgroundTask();
		
		if (!_useMinimumInitialization) {
		_client.retrieveProfile(this);
		
		_client.refreshFriends(this);
		_client.refreshContacts(this);
		_client.refreshMSGHistory(this);
		_client.refreshCallHistory(this);
		_client.refreshOpenInvites(this);
		_client.refreshUserCredit();
		}
		
		Thread.currentThread().setName("InitThread");
		
		Ln.d("fc_tmp", "Wait for init....");
		SipMediator.getSipHandler().waitForInit(120);
		Ln.d("fc_tmp", "Wait for init.... - done");
		SipMediator.getSipHandler().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
		
		// Minimum mode starts no workers, so nothing would ever empty _unfinishedThreads, and it
		// finishes here. Full mode leaves completion to the worker reports and starts the presence
		// subscription instead.
		if (_useMinimumInitialization) {
			onProcessFinished();
		}
		else {
			_client.initInstantPresenceSubsribeThread();
		}
	}
	
	public synchronized void handleFinshedThread(int id){		
		Ln.d("fc_mediator", "InitThread finished: %d", id);
		
		// A report that arrives after the set has emptied only logs a warning and triggers
		// nothing.
		if(_unfinishedThreads.isEmpty()){
			Ln.d("fc_mediator", "InitThread finished: Warning! Thread already finished - %d", id);
		}
		else{
			_unfinishedThreads.remove(id);
			if(_unfinishedThreads.isEmpty()){
				Ln.d("fc_mediator", "InitThread finished: No more unfinished threads");
				
				finishBackgroundTask();
				onProcessFinished();
			}
		}
	}
	
	private void onProcessFinished(){
		Ln.d("fc_mediator", "InitThread.onProcessFinished()");
		_client.setInitializationFinished(true);
		_client.fireEvent(new FinishedInitializationEvent());
		_client.fireEvent(new NotifyStatusChangeEvent(0, __onlineStatusProperties));
	}
	
	private synchronized void finishBackgroundTask(){
	}
	
	private void updateProgress(){
		if(__backgroundTaskId < 0){
			assert(false);
		}
		else{
			int finishedThreads = __threadCount - _unfinishedThreads.size();
			float onePercent = __threadCount / 100f;
			int relProgress = (int) (finishedThreads / onePercent);
			
			BackgroundTaskHandler.instance().setProgress(__backgroundTaskId, relProgress);
			
		}
	}
	
	/**
	 * An unknown thread class maps to -1, which trips the assert when assertions are enabled;
	 * otherwise removing -1 leaves the set unchanged.
	 */
	private int getIdOfThread(Thread source){
		int ret = -1;
		
		if(source instanceof UserProfileThread){
			ret = __idProfile;
		}
		else if(source instanceof FriendsThread){
			ret = __idFriends;
		}
		else if(source instanceof ContactsThread){
			ret = __idContacts;
		}
		else if(source instanceof MessageHistoryThread){
			ret = __idMessageHistory;
		}
		else if(source instanceof CallHistoryThread){
			ret = __idCallHistory;
		}
		else if(source instanceof OpenInvitesThread){
			ret = __idOpenInvites;
		}
		else{
			assert(false);
		}
		
		return ret;
	}

	@Override
	public void onThreadFinished(Thread thread) {
		int id = getIdOfThread(thread);
		
		handleFinshedThread(id);	
	}
}
