/*
 * Keeps a process-wide map from contact key to OnlineStatus and notifies java.util.Observable
 * observers when an update changes it. Each update first drops entries already marked Offline. If
 * anything differs, it then marks every remaining entry Offline and overlays the new statuses, so
 * a contact missing from the new data stays Offline for one round and is removed by the next
 * update. get treats null or unknown keys as Offline.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.presence;

import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class PresenceProvider extends Observable {
	private static PresenceProvider __instance = new PresenceProvider();
	private final Map<String, OnlineStatus> 	_data = Collections.synchronizedMap(
			new HashMap<String, OnlineStatus>());

	public static PresenceProvider instance() {
		return __instance;
	}

	/**
	 * Returns true and calls notifyObservers with a null argument only when the map still differs
	 * from newData after the Offline purge. Example: with {a:Online, b:Offline}, newData
	 * {a:Online} purges b, compares equal and returns false. newData {c:Online} would instead give
	 * {a:Offline, c:Online} and return true.
	 */
	public synchronized boolean update(Map<String, OnlineStatus> newData){
		boolean changed = false;
		
		// Remove offline items to reduce list size.
		removeOfflineItems();
		
		// Ignore if new status list is equal to existing (reduces GUI updates).
		if(newData.equals(_data)){
			Ln.d("fc_eventlistener", "PresenceProvider.update() - no update needed");
		} else {
			// Set existing data to offline value
			resetOnlineStatus();
			_data.putAll(newData);
			
			setChanged();
			notifyObservers();
			changed = true;
		}
		return changed;
	}
	
	
	private synchronized void removeOfflineItems(){
		List<String> toRemove = new ArrayList<String>();
		// Collect offline items
		for(Map.Entry<String, OnlineStatus> curEntry : _data.entrySet()){
			if(curEntry.getValue() == OnlineStatus.Offline){
				toRemove.add(curEntry.getKey());
			}
		}
		// Remove offline items
		for(String cur : toRemove){
			_data.remove(cur);
		}
	}
	
	private synchronized void resetOnlineStatus(){
		for(Map.Entry<String, OnlineStatus> curEntry : _data.entrySet()){
			curEntry.setValue(OnlineStatus.Offline);
		}
	}
	
	public synchronized Map<String, OnlineStatus>  getData(){
		return _data;
	}	
	
	
	public synchronized OnlineStatus get(String key){
		OnlineStatus status;
		if(key == null){
			status = OnlineStatus.Offline;
		}
		else{
			status = _data.get(key);
			if(status == null)
				status = OnlineStatus.Offline;
		}
		return status;
	}

}
