/*
 * Receives every event from the C2Call client in onEvent, filters it, and forwards it by type to
 * one of the child listeners built once in the constructor. An event is dropped if a call is
 * running and its type is not on the call allow list, or if the app is not visible and it fails
 * the background check. The getters and setters wire UI-side providers into those children, so a
 * provider set here receives whatever its child extracts from events. Children call back into
 * getNameOfInterlocutor to turn contact ids into display names. Because onEvent is synchronized,
 * events are handled one at a time, which also serializes updates to the two first-update flags.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import android.content.Context;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.VisibilityManager;
import com.belmevia.app.android.friendcaller.dataprocessing.calls.CallHistoryProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditsProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.finishedinitialization.FinishedInitializationProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.messages.MessagesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.IC2CallEventListener;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.PushUidCache;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class C2CallEventListener implements IC2CallEventListener {
	// =============================================================================================
	public CallpaneProvider getCallProvider() {
		return _callEventListener.getProvider();
	}
	
	/**
	 * The provider is stored in the child, not here; CallEventListener ignores every Call event
	 * while its provider is null, so events arriving before this setter runs are lost rather than
	 * queued.
	 */
	public void setCallProvider(CallpaneProvider provider) {
		_callEventListener.setProvider(provider);
	}
	
	public void setUserProfileProvider(ProfileProvider profileProvider) {
		_userProfileEventListener.setProfileProvider(profileProvider);
	}

	public ProfileProvider getUserProfileProvider() {
		return _userProfileEventListener.getProfileProvider();
	}

	public void setCallHistoryProvider(CallHistoryProvider callHistoryProvider) {
		_callsEventListener.setCallHistoryProvider(callHistoryProvider);
	}
	
	public CallHistoryProvider getCallHistoryProvider() {
		return _callsEventListener.getCallHistoryProvider();
	}
	
	public MessagesProvider getMessagesProvider() {
		return _messagesEventListener.getMessagesProvder();
	}

	public void setMessagesProvider(MessagesProvider messagesProvider) {
		_messagesEventListener.setMessagesProvder(messagesProvider);
	}

	public void setStatusChangeProvider(OnlineStatusProvider provider) {
		_statusChangeEventListener.setProvider(provider);
	}
	
	public OnlineStatusProvider getStatusChangeProvider() {
		return _statusChangeEventListener.getProvider();
	}
	
	public void setGroupCallProvider(GroupCallProvider provider) {
		_groupCallEventListener.setProvider(provider);
	}
	
	public GroupCallProvider getGroupCallProvider() {
		return _groupCallEventListener == null ? null : _groupCallEventListener.getProvider();
	}
	
	/**
	 * Package-private, so it gives classes in this package direct access to the map held by the
	 * presence child.
	 */
	Map<String, OnlineStatus> getOnlineStatusMap() {
		return _presenceEventListener.getOnlineStatusMap();
	}
	
	// =============================================================================================
	public C2CallEventListener(Context context) {
		this._context = context;
		this.initChildListeners();
	}
	
	// =============================================================================================
	private void initChildListeners() {
		// This check runs before any child is assigned, so a failed construction never leaves a
		// half-built set of children behind.
		if(_context == null)
			throw new IllegalArgumentException();
		
		// Each child gets this instance as its parent, which is how children reach
		// getNameOfInterlocutor and the other accessors here.
		_callsEventListener = new CallsEventListener(this);
		_contactsEventListener = new ContactsEventListener(this);
		_errorEventListener = new ErrorEventListener(this);
		_friendsEventListener = new FriendsEventListener(this);
		_insertMessageEventListener = new InsertMessageEventListener(this);
		_presenceEventListener = new PresenceEventListener(this);
		_messagesEventListener = new MessageHistoryUpdateEventListener(this);
		_userProfileEventListener = new UserProfileEventListener(this);
		_callEventListener = new CallEventListener(this);
		_incomingCallEventListener = new IncomingCallEventListener(this);
		_paymentEventListener = new PaymentEventListener(this, _context);
		_openInvitesEventListener = new OpenInvitesEventListener(this);
		_handleInviteListener = new HandleInviteEventListener(this);
		_inviteListener = new InviteEventListener(this);
		_removeFriendEventListener = new RemoveFriendEventListener(this);
		_removeContactEventListener = new RemoveContactEventListener(this);
		_creditsUpdateEventListener = new CreditsUpdateEventListener(this);
		_connectionLostEventListener = new ConnectionLostEventListener(this);
		_statusChangeEventListener = new StatusChangeEventListener(this);
		_finishedInitializationEventListener = new FinishedInitializationEventListener(this);
		_relationsEventListener = new RelationsEventListener(this);
		_groupCallEventListener = new GroupCallEventListener(this);
		_loginSuccessEventListener = new LoginSuccessEventListener(this);
	}
	
	// =========================================================================================================
	// While a call is running only call-related events pass through.
	private boolean blockByRunningCall(C2CallEventType eventType) {
		// Returns false only for the call-related types listed; for example, a Presence or
		// ContactsUpdate event during a call falls to default, becomes blocked, and is logged and
		// dropped by onEvent.
		final boolean blocked;
		
		switch (eventType) {
		case Call:
		case CreditsUpdate:
		case NotifyStatusChanged:
		case InsertMessage:
		case MessageHistoryUpdate:
		case FinishedInitialization:
		case GroupCall:
			blocked = false;
			break;
		default:
			blocked = true;
			break;
		}
		return blocked;
	}
	
	/**
	 * These one-shot flags are consumed only when blockByFriendCallerInBackground actually runs,
	 * that is, while the app is not visible and the event was not already blocked by a running
	 * call. A ContactsUpdate received while visible leaves the flag set.
	 */
	private boolean _isFirstFriendsUpdate = true;
	private boolean _isFirstContactsUpdate = true;
	// In background the first friends/contacts update and a fixed set of events pass through.
	private boolean blockByFriendCallerInBackground(C2CallEventType eventType) {
		final boolean blocked;

		// FriendsUpdate is also in the allow list below, so later FriendsUpdate events pass as
		// well. ContactsUpdate is not in that list, so in background only the first one that
		// reaches this check passes and every later one is blocked.
		if(_isFirstFriendsUpdate && eventType == C2CallEventType.FriendsUpdate) {
			blocked = false;
			_isFirstFriendsUpdate = false;
		}
		else if(_isFirstContactsUpdate && eventType == C2CallEventType.ContactsUpdate) {
			blocked = false;
			_isFirstContactsUpdate = false;
		}
		else {		
			// Returns true for any type not listed, for example Payment, Error or ConnectionLost
			// while the app is in background.
			switch (eventType) {
			case CreditsUpdate:
			case Presence:
			case IncomingCall:
			case NotifyStatusChanged:
			case Call:
			case UserProfile:
			case FinishedInitialization:
			case FriendsUpdate:
			case MessageIn:
			case InsertMessage:
			case CallHistoryUpdate:
			case MessageHistoryUpdate:
				blocked = false;
				break;
			default:
				blocked = true;
				break;
			}
		}
		
		return blocked;
	}
	
	// =============================================================================================
	@Override
	public synchronized void onEvent(IC2CallEvent.Stub eventStub) {
		try {
			// A stub that is not a C2CallEvent triggers only the assert, which has effect only
			// with assertions enabled, and is then ignored.
			if(!(eventStub instanceof C2CallEvent)) {
				assert(false);
			}
			else {
				C2CallEvent event = (C2CallEvent)eventStub;
				
				C2CallEventType eventType = event.getEventType();
				
				// The running-call filter is applied first, so during a call in background an
				// event must pass both lists. For example, FinishedInitialization passes both,
				// while UserProfile passes the background list but is stopped here.
				if(FriendCallerServiceMediator.instance().isCallRunning() && this.blockByRunningCall(eventType)) {
					Ln.d("fc_eventlistener", "Blocked event because of running call: %s", eventType.toString());
					return;
				}
				if(!VisibilityManager.instance().isVisible() && this.blockByFriendCallerInBackground(eventType)) {
					Ln.d("fc_eventlistener", "FriendCaller is in background -> Blocked event: %s", event.getEventType().toString());
					return;
				}
				
				Ln.d("fc_eventlistener", "Received event: %s", event.getEventType().toString());
				
				// Each type is routed to exactly one child. Types with no case here reach default
				// and are ignored after the log line above.
				switch(event.getEventType()) {
				case NotifyStatusChanged:
					_statusChangeEventListener.handleEvent(event);
					break;
	
				case InsertMessage:
					_insertMessageEventListener.handleEvent(event);
					break;
	
				case Call:
					_callEventListener.handleEvent(event);
					break;
	
				case Payment:
					_paymentEventListener.handleEvent(event);
					break;
	
				case FriendsUpdate:
					_friendsEventListener.handleEvent(event);
					break;
	
				case HandleInvite:
					_handleInviteListener.handleEvent(event);
					break;
					
				case Error:
					_errorEventListener.handleEvent(event);
					break;
					
				case ContactsUpdate:
					_contactsEventListener.handleEvent(event);
					break;
					
				case OpenInvites:
					_openInvitesEventListener.handleEvent(event);
					break;
	
				case CallHistoryUpdate:
					_callsEventListener.handleEvent(event);
					break;
					
				case MessageHistoryUpdate:
					_messagesEventListener.handleEvent(event);
					break;
					
				case Presence:
					_presenceEventListener.handleEvent(event);
					break;
	
				case UserProfile:
					_userProfileEventListener.handleEvent(event);
					break;
	
				case IncomingCall:
					_incomingCallEventListener.handleEvent(event);
					break;
					
				case RemoveFriend:
					_removeFriendEventListener.handleEvent(event);
					break;
					
				case RemoveContact:
					_removeContactEventListener.handleEvent(event);
					break;
					
				case CreditsUpdate:
					_creditsUpdateEventListener.handleEvent(event);
					break;
					
				case Invite:
					_inviteListener.handleEvent(event);
					break;
					
				case FinishedInitialization:
					_finishedInitializationEventListener.handleEvent(event);
					break;
					
				case ConnectionLost:
					_connectionLostEventListener.handleEvent(event);
					break;
					
				case NewRelations:
					_relationsEventListener.handleEvent(event);
					break;
					
				case GroupCall:
					_groupCallEventListener.handleEvent(event);
					break;
					
				case LoginSuccess:
					_loginSuccessEventListener.handleEvent(event);
					break;
					
				default:
					break;
				}
			}
		}
		catch(Exception e) {
			// Any exception from a child handler is printed and swallowed, so it never propagates
			// into the client callback and later events are still dispatched.
			e.printStackTrace();
		}
	}
	
	// =========================================================================================================
    public void setFinishedInitializationProvider(FinishedInitializationProvider provider) {
    	// Like the other provider setters, this only reassigns the provider held by the child
    	// listener.
    	_finishedInitializationEventListener.setProvider(provider);
    }

    public FinishedInitializationProvider getFinishedInitializationProvider() {
    	return _finishedInitializationEventListener.getProvider();
    }
    
    // =========================================================================================================
	public void setCreditsUpdateProvider(CreditsProvider provider) {
		_creditsUpdateEventListener.setProvider(provider);
	}
	
	public CreditsProvider getCreditsUpdateProvider() {
		return _creditsUpdateEventListener.getProvider();
	}
	
	// =========================================================================================================
    public void setOpenInvitesProvider(OpenInvitesProvider provider) {
    	_openInvitesEventListener.setProvider(provider);
    }

    public OpenInvitesProvider getOpenInvitesProvider() {
    	return _openInvitesEventListener.getProvider();
    }
	
    // =========================================================================================================
	public void setIncomingCallProvider(CallInProvider provider) {
		_incomingCallEventListener.setProvider(provider);
	}
	
	public CallInProvider getIncomingCallProvider() {
		return _incomingCallEventListener.getProvider();
	}
	
	// =============================================================================================
	public String getNameOfInterlocutor(String contact) {
		String out = contact;
		if(out == null)
			out = "";
		else {
			// The lookup uses the application context from FriendCallerApp rather than the context
			// held by this instance.
			ContactData data = ContactContentProvider.getContactDataById(FriendCallerApp.getAppContext(), ContactContentProvider.CONTENT_URI_FRIENDS, contact);
			if(data == null) {
				String name = PushUidCache.instance().get(contact);
				// An empty cached name is treated like a missing one, so the raw id is kept
				// instead of returning "".
				if(!StringExtra.isNullOrEmpty(name))
					out = name;				
			}
			else
				out = data.getDisplayName();
		}
		return out;
	}
	
	// =============================================================================================
	// childs
	private CallEventListener _callEventListener;
	private IncomingCallEventListener _incomingCallEventListener;
	private CallsEventListener _callsEventListener;
	private ContactsEventListener _contactsEventListener;
	private ErrorEventListener _errorEventListener;
	private FriendsEventListener _friendsEventListener;
	private InsertMessageEventListener _insertMessageEventListener;
	private MessageHistoryUpdateEventListener _messagesEventListener;
	private PresenceEventListener _presenceEventListener;
	private UserProfileEventListener _userProfileEventListener;
	private PaymentEventListener _paymentEventListener;
	private OpenInvitesEventListener _openInvitesEventListener;
	private HandleInviteEventListener _handleInviteListener;
	private InviteEventListener _inviteListener;
	private RemoveFriendEventListener _removeFriendEventListener;
	private RemoveContactEventListener _removeContactEventListener;
	private CreditsUpdateEventListener _creditsUpdateEventListener;
	private ConnectionLostEventListener _connectionLostEventListener;
	private StatusChangeEventListener _statusChangeEventListener;
	private FinishedInitializationEventListener _finishedInitializationEventListener;
	private RelationsEventListener _relationsEventListener;
	private GroupCallEventListener _groupCallEventListener;
	private LoginSuccessEventListener _loginSuccessEventListener;
	// ==============================================================================================
	// vars
	private final Context _context;

	/**
	 * Unlike the other children, which are reachable only through their provider accessors, the
	 * incoming-call child itself is exposed here.
	 */
	public IncomingCallEventListener getIncomingCallEventListener() {
		return _incomingCallEventListener;
	}
}
