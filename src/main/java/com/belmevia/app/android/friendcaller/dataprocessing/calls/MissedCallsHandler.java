/*
 * Matches recorded missed flags to incoming calls. addCall appends one flag per user in order.
 * refresh walks the array from its end and, for each call that is not outgoing, takes that user's
 * flags from the last one backwards. For example, flags [false, true] and the array [in, out, in]
 * mark only the last call missed. Calls beyond the recorded flags are skipped. Flags only ever set
 * missed, never clear it.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.calls;

import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.CallEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MissedCallsHandler {
//Construction
	
	public static MissedCallsHandler instance() {
		if(__instance == null) {
			__instance = new MissedCallsHandler();
		}
		
		return __instance;
	}
			
//Operations
	
	public void clear() {
		_userIdToCallIndex.clear();
		_userIdToCallsMap.clear();
	}
	
	public void addCall(String userId, boolean isMissed) {
		ArrayList<Boolean> callsList = _userIdToCallsMap.get(userId);	
		if(callsList == null) {
			callsList = new ArrayList<Boolean>();
			_userIdToCallsMap.put(userId, callsList);
		}
		callsList.add(Boolean.valueOf(isMissed));
	}
	
	public void refresh(Call[] callList) {
		// Starts every user's cursor at the last flag so refresh can run again with the same
		// result.
		resetUserIdToCallIndex();
		int ri;
		for(ri=callList.length-1;ri >= 0;ri--) {
			Call curCall = callList[ri];
			if(curCall.getEventType() != CallEventType.Out) {
				String curUserId = curCall.getUserid();
				ArrayList<Boolean> curCalls = _userIdToCallsMap.get(curUserId);
				if(curCalls != null) {
					int curCallIndex = getCurCallIndex(curUserId);
					if(curCallIndex >= 0) {
						if(curCalls.get(curCallIndex).booleanValue()) {
							curCall.setMissed(true);
						}						
						// Moves the user's cursor back one flag. At -1, later calls of that user
						// are ignored.
						_userIdToCallIndex.put(curUserId, curCallIndex - 1);
					}				
				}			
			}
		}		
	}
		
	
//Privates
	
	private MissedCallsHandler() {
		_userIdToCallsMap = new HashMap<String, ArrayList<Boolean>>();  
		_userIdToCallIndex = new HashMap<String, Integer>();
	}
	
	private int getCurCallIndex(String userId) {
		Integer ret = _userIdToCallIndex.get(userId);
		// A missing or negative cursor gives -1, meaning no flags are left.
		return ret != null && ret.intValue() >= 0 ? ret.intValue() : -1;
	}
	
	private void resetUserIdToCallIndex() {
		for(Map.Entry<String, ArrayList<Boolean>> curEntry : _userIdToCallsMap.entrySet()) {
			String curUserid = curEntry.getKey();
			ArrayList<Boolean> curCalls = curEntry.getValue();
			_userIdToCallIndex.put(curUserid, Integer.valueOf(curCalls.size() - 1));
		}
	}
	
//Members
	
	private Map<String, ArrayList<Boolean>> 		_userIdToCallsMap;
	private Map<String, Integer> 					_userIdToCallIndex;
	
	private static MissedCallsHandler 		__instance;
}
