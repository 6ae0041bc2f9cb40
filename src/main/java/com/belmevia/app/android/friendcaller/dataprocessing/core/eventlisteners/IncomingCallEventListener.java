/*
 * Turns an incoming-call event into a CallInData for the CallInProvider and mirrors the caller id
 * and time into the call-bar provider. Each part of the event is copied only when the event marks
 * it valid. The caller name comes from the event's fixed name, else a matching friend's display
 * name, else the raw caller id. If caller id or time was valid, a full wake lock is held for one
 * minute before the data is published.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInData;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.IncomingCallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.IncomingCallEvent.ValidContent;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

public class IncomingCallEventListener extends BaseEventListener {
	private CallInProvider _provider;

	public IncomingCallEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if (event.getEventType() != C2CallEventType.IncomingCall)
			assert false;
		else {
			final IncomingCallEvent typedEvent 	= (IncomingCallEvent)event;
			final CallInData data 				= new CallInData();
			// Bit 1 records that caller id or time was present; only a nonzero value takes the
			// wake lock below.
			int validFlags						= 0x00000000;
			


			// Caller id
			if (typedEvent.isValid(ValidContent.CallerId)) {

				Providers.getCallbarProvider().setInterlocutorId(typedEvent.getCallerId());
				String contactName = typedEvent.getFixedName();

				// fall back to the display name of a known friend with this caller id
				if (StringExtra.isNullOrEmpty(contactName) ) {
					final ContactData cd = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(),ContactContentProvider.CONTENT_URI_FRIENDS, typedEvent.getCallerId());
					if (cd != null) {						
						contactName = cd.getDisplayName();
					}
				}

				// Example: a fixed name "Ann" is used as is; with no fixed name the friend's
				// display name is tried, and if that is also empty the caller id itself becomes
				// the shown name.
				if (StringExtra.isNullOrEmpty(contactName)) {
					contactName = typedEvent.getCallerId();
				}

				data.setInterlocutor(contactName);
				data.setInterlocutorId(typedEvent.getCallerId());

				data.setUseVideo(typedEvent.useVideo());

				Flurry.onEvent(FlurryEventType.CallIn);
				validFlags |= 1;
			}

			// time
			if (typedEvent.isValid(ValidContent.Time)) {
				data.setTime(typedEvent.getTime());
				validFlags |= 1;
				
				Providers.getCallbarProvider().setTime(typedEvent.getTime());
			}

			// hungup
			if (typedEvent.isValid(ValidContent.HungUp)) {
				data.setStatus(CallStatus.Hungup);
				// OR-ing zero leaves the flags unchanged, so an event carrying only a hang-up does
				// not take the wake lock.
				validFlags |= 0;
			}

			

			if (validFlags != 0) {
				Ln.d("fc_tmp", "Disable keyguard");
				WakeLockExtra.instance().acquireFull(60*1000); // 1min	
			}

			// Published even when no part was valid, in which case the provider receives an empty
			// CallInData; setProvider must have run first because _provider is used unchecked.
			_provider.setData(data);
		}
	}


	public void setProvider(CallInProvider provider) {
		_provider = provider;
	}

	public CallInProvider getProvider() {
		return _provider;
	}
}
