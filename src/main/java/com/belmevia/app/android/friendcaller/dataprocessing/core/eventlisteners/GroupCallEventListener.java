/*
 * Keeps the GroupCallProvider in step with group-call events keyed by group id. An event that
 * lists members is added under its id, and one whose member list is null or empty removes that id.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.GroupCallEvent;
import com.belmevia.lib.android.friendcaller.common.GroupCall;
import com.belmevia.lib.androidlog.Ln;

public class GroupCallEventListener extends BaseEventListener {
	private GroupCallProvider _provider;

	public GroupCallEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// Other event types are skipped silently, without the assertion the sibling listeners use;
		// setProvider must have run first because _provider is dereferenced unchecked.
		if (event.getEventType() == C2CallEventType.GroupCall) {
			final GroupCallEvent e = (GroupCallEvent)event;
			final GroupCall data = e.getData();
			if (data.getMembers() == null || data.getMembers().size() == 0) {
				_provider.removeItem(data.getGroupId());
			} else {
				Ln.d("fc_tmp", "Incoming GroupEvent : %d / %s", data.getMembers().size(), data.getGroupId());
				_provider.addItem(data.getGroupId(), data);
			}
		}
	}

	public GroupCallProvider getProvider() {
		return _provider;
	}
	
	public void setProvider(GroupCallProvider provider) {
		_provider = provider;
	}
}
