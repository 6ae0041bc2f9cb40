/*
 * Keeps a process-wide observable list of incoming notifications, deduplicated by message id. The
 * add methods build or accept a BaseNotification and skip any whose mid is already in a 10-entry
 * cache. Otherwise they append it and notify observers, passing the live internal list rather than
 * a copy. clear empties the list but not the id cache, so a cleared message's mid is still
 * rejected while it remains cached.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.gcm;

import com.belmevia.lib.android.friendcaller.common.BaseNotification;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.Cache;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class NotificationQueue extends Observable {
	private static final long serialVersionUID = 1L;

	public static final NotificationQueue instance(){
		return __instance;
	}

	private NotificationQueue(){
		
	}
	

	private static final NotificationQueue __instance = new NotificationQueue();
	private final LinkedList<BaseNotification> _data = new LinkedList<BaseNotification>();	
	/**
	 * Only the keys matter here: each accepted mid is stored with a null value purely for
	 * duplicate checks.
	 */
	private final Cache<String, String> _notificationCache = new Cache<String, String>(10);
	
	private void setChangedAndNotify(){
		// Observable notifies nobody unless setChanged is called first.
		setChanged();
		notifyObservers(_data);
	}
	
	@Override
    public void addObserver(Observer observer) {
    	super.addObserver(observer);
    	// A late observer is notified at once when items are pending. This call passes the list
    	// as the argument.
    	if(!this._data.isEmpty())
    		observer.update(this, _data);
    }
	
	public boolean add(String mid, String uid, String text){
		// Messages added without a type get type "0".
		return add(mid, uid, text, "0");
		
	}
	public boolean add(String mid, String uid, String text, String type){
		boolean bFlag = false;
		// When StringExtra.isNullOrEmpty(uid, text) is true, nothing is queued and false is
		// returned. The mid is not checked here.
		if(StringExtra.isNullOrEmpty(uid, text))
			bFlag = false;
		else{
			final BaseNotification message = new BaseNotification();
			message.setUid(uid);
			message.setMessage(text);
			message.setMessageType(type);
			message.SetMid(mid);
			bFlag = add(message);
		}
		return bFlag;
	}
	
	public synchronized boolean add(BaseNotification message) {
		boolean bFlag = false;
		if(message != null){
			final String msgId = message.getMid();
			// A repeated mid returns false and triggers no notification.
			if(!_notificationCache.containsKey(msgId)){
				_notificationCache.put(msgId, null);
				bFlag = this._data.add(message); 
				// Observers are told only when a message was actually appended.
				setChangedAndNotify();
			}
		}

		return bFlag;
	}
	
	public synchronized void clear(){
		this._data.clear();
		setChangedAndNotify();
	}
	
	public synchronized BaseNotification get(int location){
		// These reads follow LinkedList rules: an out-of-range index throws, and getFirst and
		// getLast throw on an empty queue.
		return this._data.get(location);
	}
	
	public synchronized BaseNotification getFirst(){
		return this._data.getFirst();
	}
	
	public synchronized BaseNotification getLast(){
		return this._data.getLast();
	}
	
	public synchronized int size(){
		return this._data.size();
	}
	
	public synchronized boolean isEmpty(){
		return this._data.isEmpty();
	}
	
}
