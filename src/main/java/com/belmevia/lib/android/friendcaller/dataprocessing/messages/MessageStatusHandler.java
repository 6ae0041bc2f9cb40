package com.belmevia.lib.android.friendcaller.dataprocessing.messages;

import com.belmevia.app.android.friendcaller.dataprocessing.messagehistory.MessageStatusCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Singleton map from call id to message status. Every put is forwarded to MessageStatusCache and
 * announced to observers.
 */
public class MessageStatusHandler extends Observable {
	private static final MessageStatusHandler __instance = new MessageStatusHandler();
	
	private final Map<String, Integer> _data= new HashMap<String, Integer>();
	
	public static MessageStatusHandler instance(){
		return __instance;
	}
	
	public static class Status {
		public String id;
		public int status;
		
		public Status(String id, int status){
			this.id = id;
			this.status = status;
		}
	}
	
	private MessageStatusHandler(){
		
	}
	
	/**
	 * Observers get a null argument here, so they must handle both null and Status.
	 */
	private void setChangedAndNotify(){
		setChanged();
		notifyObservers();
	}
	
	private void setChangedAndNotify(String id, Integer status){
		setChanged();
		notifyObservers(new Status(id, status));		
	}

	/**
	 * Only the in-memory map is cleared. MessageStatusCache keeps its entries.
	 */
	public void clear() {
		_data.clear();
		setChangedAndNotify();
	}
	
	/**
	 * Stores the status, updates the status cache and notifies observers.
	 * @return always false
	 */
	public boolean put(String callid, Integer status){
		// A null id or status is ignored without storing or notifying.
		if(callid == null || status == null){
			return false;
		}
		_data.put(callid, status);
		MessageStatusCache.instance().put(callid, status);
		setChangedAndNotify(callid, status);
		return false;
	}
	
	/**
	 * @param callid
	 * @return status of the call or null, if call id is not found
	 */
	public Integer get(String callid){
		return _data.get(callid);
	}
	
}
