/*
 * Event tagged Generic that turns any number of string key/value pairs into a map, so listeners
 * look values up by key with getParam.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.HashMap;

public class GenericEvent extends C2CallEvent {

	private HashMap<String, String> _params;
	
	public GenericEvent(StringPair... params){
		super(C2CallEventType.Generic);
		// With no pairs or a null array the map is never created and stays null, so getParam then
		// returns null for every key and getParams() returns null.
		if(params != null && params.length > 0){
			_params = new HashMap<String, String>();
			// Later pairs overwrite earlier ones with the same key: pairs (a,1) then (a,2) leave
			// getParam("a") returning "2".
			for(StringPair curPair : params){
				_params.put(curPair.key, curPair.value);
			}
		}
	}
	
	public HashMap<String, String> getParams(){
		return _params;
	}
	
	public String getParam(String key){
		return _params == null ? null : _params.get(key);
	}
}
