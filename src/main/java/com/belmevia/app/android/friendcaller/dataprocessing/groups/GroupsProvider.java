/*
 * Process-wide set of user IDs known to be groups, shared through instance(). The backing set is
 * synchronized and sorted; adding a duplicate ID has no effect.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class GroupsProvider {
	
	private final static GroupsProvider __instance = new GroupsProvider();
	
	private final Set<String> _data;
	
	public GroupsProvider(){
		_data = Collections.synchronizedSet(new TreeSet<String>());
	}
	
	public final static GroupsProvider instance(){
		return __instance;
	}
	
	public void clear(){
		_data.clear();
	}
	
	public boolean isGroup(String userId){
		return _data.contains(userId);
	}
	
	public void add(String userId){
		_data.add(userId);
	}

}
