/*
 * Describes a group call by its group id, its member ids and a video flag. Members are copied into
 * a TreeSet, so duplicates collapse and iteration follows string order. Calls compare by group id
 * alone.
 */
package com.belmevia.lib.android.friendcaller.common;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GroupCall implements Comparable<GroupCall> {
	private String _groupId;
	private Set<String> _members;
	private boolean _isVideoCall;

	public GroupCall(String groupId, List<String> members, boolean isVideoCall) {
		_groupId = groupId;
		// Copying keeps later changes to the caller's list out of this set. A null list throws
		// NullPointerException.
		_members = new TreeSet<String>(members);
		_isVideoCall = isVideoCall;
	}

	public String getGroupId() {
		return _groupId;
	}

	public void setGroupId(String groupId) {
		this._groupId = groupId;
	}

	public Set<String> getMembers() {
		return _members;
	}

	public void setMembers(List<String> members) {
		this._members = new TreeSet<String>(members);
	}

	public boolean isVideoCall() {
		return _isVideoCall;
	}

	public void setVideoCall(boolean isVideoCall) {
		this._isVideoCall = isVideoCall;
	}

	@Override
	public int compareTo(GroupCall another) {
		return another == null ? 1 : this._groupId.compareTo(another.getGroupId());
	}
}
