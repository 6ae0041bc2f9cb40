/*
 * Event tagged GroupCall wrapping a GroupCall object that setData can replace after construction.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.GroupCall;

public class GroupCallEvent extends C2CallEvent {
	
	private GroupCall _data;

	public GroupCallEvent(GroupCall data) {
		super(C2CallEventType.GroupCall);
		_data = data;
	}
	
	public GroupCall getData(){
		return _data;
	}
	
	public void setData(GroupCall data){
		_data = data;
	}

}
