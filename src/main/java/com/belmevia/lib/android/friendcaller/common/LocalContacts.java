/*
 * Process-wide cache of device contacts, created by init and fetched through instance.
 * refreshContacts starts a RefreshThread that clears the StringKeyItemsProvider, loads contacts
 * through ContactAPI and reports progress to BackgroundTaskHandler. When the thread ends,
 * OnRefreshFinishListener clears the refreshing flag, counts the finished refresh and wakes
 * callers blocked in getContacts(true). It then fires the weak refresh event and calls the service
 * mediator. init must run before instance returns anything but null.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.Context;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;

public class LocalContacts{
	/**
	 * Null until init runs; each init call replaces it with a new object.
	 */
	private static LocalContacts __instance;
	private WeakEventHandler<Collection<Contact>> _refreshFinishEventHandler
														= new WeakEventHandler<Collection<Contact>>();
	
	private StringKeyItemsProvider<Contact> _contactProvider = new StringKeyItemsProvider<Contact>();
	
	/**
	 * Id of the current background progress task, or -1 when none is active. It is shared by the
	 * refresh thread and its progress listener.
	 */
	private long _taskId = -1;
	private boolean _isRefreshing 		= false;
	private boolean _isFirstRunDone 	= false;
	
	private Object _getContactsLock 					= new Object();
	/**
	 * Count of completed refreshes, changed under _getContactsLock. Waiters compare it with a
	 * snapshot, so a spurious wakeup does not end their wait early.
	 */
	private long _finishedRefreshes = 0;
	private OnRefreshFinishListener _refreshFinishListener = new OnRefreshFinishListener();
	
	private ContactAPI _contactApi;
	
	private LocalContacts(ContactAPI contactApi){
		_contactApi = contactApi;
	}
	
	public static LocalContacts instance(){
		return __instance;
	}
	
	public static void init(Context context){
		__instance 	= new LocalContacts(ContactAPI.instance());
		Ln.d("fc_tmp", "Using ContactAPI: %s", ContactAPI.instance().getClass().getSimpleName());
	}
	
	public Collection<Contact> getContacts(){
		return getContacts(false);
	}
	
	/**
	 * With refresh true, the caller blocks until a refresh completes. wait releases only
	 * _getContactsLock, so this object's monitor stays held. Other synchronized methods of this
	 * class therefore block until the refresh ends.
	 */
	public synchronized Collection<Contact> getContacts(boolean refresh){
		if(refresh){
			try {
				synchronized (_getContactsLock) {
					// The snapshot is taken before starting. If a refresh is already running,
					// refreshContacts starts nothing, and the loop waits for that running refresh
					// instead.
					final long finishedBefore = _finishedRefreshes;
					refreshContacts();
					while(finishedBefore == _finishedRefreshes){
						_getContactsLock.wait();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return _contactProvider.getItems().values();
	}
	
	public synchronized void refreshContacts(){
		// Only one refresh thread runs at a time; calls made during a refresh are ignored.
		if(!_isRefreshing){
			_isRefreshing = true;
			new RefreshThread(_refreshFinishListener).start();
		}
	}
	
	public synchronized boolean isRefreshing(){
		return _isRefreshing;
	}
	
	public synchronized boolean isFirstRunDone(){
		return _isFirstRunDone;
	}
	
	public WeakEventHandler<Collection<Contact>> getRefreshFinishEventHandler() {
		return _refreshFinishEventHandler;
	}
	
	public StringKeyItemsProvider<Contact> getContactProvider(){
		return _contactProvider;
	}
	
	private class OnRefreshFinishListener implements IThreadFinishedListener{

		@Override
		public void onThreadFinished(Thread thread) {
			// The flags are reset before waiters wake, so a woken caller already sees the refresh
			// as ended.
			_isFirstRunDone = true;
			_isRefreshing	= false;
			synchronized (_getContactsLock) {
				_finishedRefreshes++;
				_getContactsLock.notifyAll();
			}
			// Event listeners are notified only after blocked callers are released, and the
			// mediator's refreshContacts is called last.
			_refreshFinishEventHandler.notifyEvent(_contactProvider.getItems().values());
			
			FriendCallerServiceMediator.instance().refreshContacts();		
		}
	}
	
	private class RefreshThread extends CallbackThread{

		public RefreshThread(IThreadFinishedListener listener) {
			super(listener);
		}

		@Override
		synchronized protected void internalRun() {
			try{
				Ln.d("fc_tmp", "Start refreshing contatcs");
				// The provider is cleared first, so readers see an empty or partial list while a
				// refresh is running.
				_contactProvider.clear();
				_contactApi.setProgressListener(new ProgressListener());
				Ln.d("fc_tmp", "Adding background task for local contacts");
				_taskId = BackgroundTaskHandler.instance().addTask("Importing local contacts", 100);
				Ln.d("fc_tmp", "Retrieve new local contatcs");
				ContactList contacts = _contactApi.newContactList(FriendCallerApp.getAppContext());
				Ln.d("fc_tmp", "Retrieve new local contatcs - done.");

				if(contacts == null) return;
				for(com.belmevia.android.lib.contactapi.common.Contact curRawContact : contacts){
					
					final Contact curContact = new Contact(curRawContact);
					_contactProvider.addItem(curContact.getId(), curContact, false);
				
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The finally block runs on success, on an exception and on a null list, so
				// provider observers are notified every time, even when the provider ends up
				// empty.
				_contactProvider.notifyExternalChange();
				Ln.d("fc_tmp", "Local contacts: %d", _contactProvider.getItems().size());
			}
			
		}
		
		private class ProgressListener implements ContactAPI.IProgressListener{
			/**
			 * Highest percentage already reported; it starts at -1 so that 0 is reported too.
			 */
			int _lastProgress = -1;
			
			@Override
			synchronized
			public void onProgress(int maxValue, int progress) {
				if(_taskId >=0){
					// Converts raw counts to a percentage: maxValue 250 and progress 100 give
					// onePercent 2.5 and relProgress 40. If maxValue is 0, the division gives
					// Infinity, which casts to Integer.MAX_VALUE, or NaN when progress is also 0,
					// which casts to 0.
					final float onePercent = (float)maxValue/100.0f;
					final int relProgress = (int)((float)progress / onePercent);
					
					// Only increases are forwarded, so the task never receives repeated or
					// backward progress.
					if(relProgress > _lastProgress){
						BackgroundTaskHandler.instance().setProgress(_taskId, relProgress);
						_lastProgress = relProgress;
					}
					
				}
			}
			
			@Override
			synchronized
			public void onFinish() {
				// Resetting to -1 makes later progress calls no-ops and ensures the task is
				// finished only once.
				if(_taskId >=0){
					BackgroundTaskHandler.instance().finishTask(_taskId);
					_taskId = -1;
				}
			}
			
		}
		
		
	}	
	
	
}
