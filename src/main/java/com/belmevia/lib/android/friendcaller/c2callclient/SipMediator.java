/*
 * Coordinates one user's session with the call service: an HTTP API connection for account,
 * contact, history and payment requests, and a static SIP handler for calls, messages and
 * presence. A login method must run first: it obtains a session key, loads the user profile and
 * stores the key on both profile and connection, because initSipHandler reads the user id and
 * session id to build the handler and then starts an InitThread. Periodic threads (registration
 * refresh, ping, session renewal, presence subscription) are replaced by their init methods and
 * deactivated by stopRunnigThreads or logout. Outcomes are reported as events to registered
 * listeners through fireEvent. Refresh methods hand work to worker threads that receive this
 * instance, skipping the start while a busy flag is set or the mediator is stopped.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.telnevex.lib.c2call.C2CContact;
import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;
import com.amazonaws.auth.BasicSessionCredentials;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ErrorEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.HandleInviteEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InsertMessageEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InviteEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.LoginSuccessEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PaymentEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PresenceEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.RemoveContactEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.RemoveFriendEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.response.GetSessionKeyResponse;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.CallHistoryThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.ContactsThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.FriendsThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.InitThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.InstantPresenceSubscribeThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.MessageHistoryThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.OpenInvitesThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.PingToLiveThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RefreshRelationEventsThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RefreshUserCreditThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RegistrationRefreshThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RenewSessionThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.UserProfileThread;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.common.aidl.IContact;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.remotecontrol.RemoteControl;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsExtra;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.json.Credentials;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.PriceInfoConverter;
import com.belmevia.lib.android.friendcaller.util.converter.XmlToProfileConverter;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SipMediator {
	static final String DATA_FRIENDS = "C2Friends";
	static final String DATA_NOTCONFIRMED = "C2NotConfirmed";
	static final String DATA_CONTACTS = "C2Contacts";
	static final String DATA_CALLHISTORY = "C2CallHistory";
	static final String DATA_MSGHISTORY = "C2MSGHistory";

	/**
	 * Static, so one handler is shared by every SipMediator; initSipHandler replaces it and logout
	 * sets it to null, with a reference count adjusted on each handover.
	 */
	private static AndroidSipHandler __sipHandler = null;

	private static String __c2callURL;
	static {
		try {
			__c2callURL = "http://www.voip.example/app-c2call/C2CallAPIRequest";
			GlobalPrefs.instance().getBoolean("key_connect_to_testserver", false);
		} catch(Exception ex) {
			ex.printStackTrace();
			__c2callURL = "http://www.voip.example/app-c2call/C2CallAPIRequest";
		} finally {
			Ln.d("fc_tmp", "------- C2Call Server: %s", __c2callURL);
		}
	}
	/**
	 * Contains the objects used for locking
	 */
	public class Locks {
		public final Object contactsLock = new Object();
		public final Object friendListLock = new Object();
		public final Object friendsLock = new Object();
		public final Object contactListLock = new Object();
		public final Object messageHistoryLock = new Object();
		public final Object callHistoryLock = new Object();
		public final Object friendsNotConfirmedLock = new Object();
		public final Object relationsLock = new Object();
	}

	private final Locks _locks = new Locks();

	public Locks getLocks() {
		return _locks;
	}

	public static String getConnectionURL() {
		return __c2callURL;
	}

	public static SipHandler getSipHandler() {
		return __sipHandler;
	}

	/**
	 * A set, so adding the same listener twice registers it once; all access synchronizes on the
	 * set itself, which fireEvent relies on for its snapshot.
	 */
	private final HashSet<IC2CallEventListener> _eventListeners = new HashSet<IC2CallEventListener>();

	/**
	 * Each periodic thread is held so its init method can deactivate the previous instance before
	 * starting a replacement, and stopRunnigThreads can deactivate it.
	 */
	private RegistrationRefreshThread _registrationRefreshThread;
	private PingToLiveThread _pingToLiveThread;
	private RenewSessionThread _renewSessionThread;
	private InstantPresenceSubscribeThread _instantPresenceSubscribeThread;

	/**
	 * Created on first use by getConnection; several methods read the field directly and therefore
	 * need it to exist already.
	 */
	private AndroidC2CallConnection _connection = null;

	/**
	 * Busy flags set only through their setters; refreshFriends, refreshContacts and
	 * refreshUserCredit return without starting a thread while the matching flag is true.
	 */
	private boolean _retrieveFriendList = false;
	private boolean _retrieveContactList = false;
	private boolean _retrieveCredits = false;

	/**
	 * Holds every entry of the last presence list, including a trailing "os:" status entry if one
	 * was sent.
	 */
	private final TreeSet<String> _presenceMap = new TreeSet<String>();
	/**
	 * Contact id to online status, cleared and rebuilt from the "os:" entry on each presence
	 * update and passed by reference in PresenceEvent.
	 */
	private final TreeMap<String, OnlineStatus> _onlineStatusMap = new TreeMap<String, OnlineStatus>();

	/**
	 * Keys are dialing codes and values are country names; getUserPhoneCode searches it by value.
	 */
	private final HashMap<String, String> _countryCodeMap = new HashMap<String, String>();

	private boolean _doRefreshMSGHistory = false;

	private boolean _isRefreshRelationEvents = false;

	private Profile _user = null;

	private boolean _retrieveOpenInvites = false;

	/**
	 * Provider name to its domain list; the import map below is keyed by email and is what the
	 * import and invite methods look contacts up in.
	 */
	private final TreeMap<String, String[]> _providerHashMap = new TreeMap<String, String[]>();
	private final TreeMap<String, C2CContact> _currentImportMap = new TreeMap<String, C2CContact>();

	private final String _ipCountry = null;

	protected String _addCreditHtml = "";
	protected String _forgotPasswordHtml = "";

	/**
	 * Starts true and becomes false only in startInit or the access-token login; while true, the
	 * guarded refresh methods start no threads.
	 */
	private boolean _isStopped = true;

	long starttime = 0;
	long endtime = 0;
	/**
	 * True until startInit sets it false; it becomes true again only through
	 * setInitializationFinished.
	 */
	private boolean _isInitializationFinished = true;

	@Override
	protected void finalize() throws Throwable {
		stopRunnigThreads();
		super.finalize();
	}

	/**
	 * Precondition: a successful login, since this._user is dereferenced at once and a null user
	 * throws. Synchronized so two callers cannot both replace the static handler. If the old
	 * handler exists its reference count is decremented, then a new handler is built, given the
	 * listener, its count incremented and initialization started. An UnknownHostException is
	 * logged and leaves the handler and init untouched.
	 */
	public synchronized void initSipHandler(boolean useMinimalInitialization, SipListener listener) {
		try {
			Ln.d("fc_tmp", "***** INIT");

			InetAddress ip;
			ip = InetAddress.getLocalHost();
			String localAddress = ip.getHostAddress();
			String user = this._user.getId();

			Ln.d("fc_tmp", "--- User: %s", user);

			// Runs before the handler is built; its failures are swallowed, so it never blocks
			// initialization.
			handleRemoteControl();

			if (SipMediator.__sipHandler != null) {
				Ln.d("fc_tmp",
						"* * * Another SipHandler is already running -> shutdown that instance");
				SipMediator.__sipHandler.decrementReferenceCount();
			}

			// A non-empty server proxy list takes precedence; a null or empty list falls back to a
			// fixed host on SIP port 5060.
			LinkedList<String> proxyList = getConnection().getProxyList();
			if (proxyList != null && proxyList.size() > 0) {
				SipMediator.__sipHandler = new AndroidSipHandler(localAddress,
						proxyList, user, getSessionId());

			} else {
				SipMediator.__sipHandler = new AndroidSipHandler(localAddress,
						"www.voip.example", 5060, user, getSessionId());

			}

			SipMediator.__sipHandler.setSipListener(listener);
			// Paired with the decrement applied when this handler is later replaced or when logout
			// runs.
			SipMediator.__sipHandler.incrementReferenceCount();
			this.startInit(useMinimalInitialization);

		} catch (UnknownHostException ex) {
			Logger.getLogger(AndroidSipListener.class.getName()).log(
					Level.SEVERE, null, ex);
		}
	}

	/**
	 * Sends the device model to the server and passes the answer to RemoteControl; any exception
	 * is printed and ignored.
	 */
	private void handleRemoteControl() {
		try{
			String result = _connection.checkAndroidDevice(DeviceExtra.getModel());
			RemoteControl.instance().update(result);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the current static handler, so call it after initSipHandler; an existing thread is
	 * deactivated before the new one starts with period argument 60.
	 */
	public synchronized void initInstantPresenceSubsribeThread() {
		if(_instantPresenceSubscribeThread != null) {
			_instantPresenceSubscribeThread.setActive(false);
		}
		_instantPresenceSubscribeThread = new InstantPresenceSubscribeThread(
				SipMediator.__sipHandler, 60);
		_instantPresenceSubscribeThread.start();
	}

	/**
	 * The reference is cleared only when the thread is still alive; a finished thread stays
	 * referenced until the next init replaces it.
	 */
	public synchronized void stopInstantPresenceSubscribeThread() {
		if (_instantPresenceSubscribeThread != null
				&& _instantPresenceSubscribeThread.isAlive()) {
			this._instantPresenceSubscribeThread.setActive(false);
			_instantPresenceSubscribeThread = null;
		}
	}

	/**
	 * Sets _isStopped first so guarded refresh methods stop spawning work, then deactivates all
	 * four periodic threads; only the presence thread's reference is cleared here.
	 */
	public void stopRunnigThreads() {
		this._isStopped = true;
		Ln.d("SipListener", "stopped: " + _isStopped);

		stopRegistrationRefreshThread();
		stopRenewSessionThread();
		stopInstantPresenceSubscribeThread();
		stopPingToLiveThread();
	}

	/**
	 * The period argument 3600 / 6 evaluates to 600; like the other init methods it binds the
	 * thread to whatever static handler exists at call time.
	 */
	public void initRefreshRegisterThread() {
		if (_registrationRefreshThread != null) {
			_registrationRefreshThread.setActive(false);
		}
		_registrationRefreshThread = new RegistrationRefreshThread(this,
				SipMediator.__sipHandler, 3600 / 6);
		_registrationRefreshThread.start();
	}

	public void initPingToLiveThread() {
		if (_pingToLiveThread != null) {
			_pingToLiveThread.setActive(false);
		}
		// Period argument 30 for the keep-alive thread.
		_pingToLiveThread = new PingToLiveThread(SipMediator.__sipHandler, 30);
		_pingToLiveThread.start();
	}

	public void initRenewSessionThread() {
		if (_renewSessionThread != null) {
			_renewSessionThread.setActive(false);
		}
		// Period argument 60 * 60, i.e. 3600.
		_renewSessionThread = new RenewSessionThread(this,
				SipMediator.__sipHandler, 60 * 60);
		_renewSessionThread.start();
	}

	public void stopRegistrationRefreshThread() {
		if (_registrationRefreshThread != null
				&& _registrationRefreshThread.isAlive()) {
			_registrationRefreshThread.setActive(false);
		}
	}

	private void stopPingToLiveThread() {
		if (_pingToLiveThread != null && _pingToLiveThread.isAlive()) {
			_pingToLiveThread.setActive(false);
		}
	}

	public void stopRenewSessionThread() {
		if (_renewSessionThread != null && _renewSessionThread.isAlive()) {
			_renewSessionThread.setActive(false);
		}
	}

	public boolean sendPasswordEmail(String email) {
		return getConnection().sendPasswordEmail(email);
	}

	/**
	 * The Hungup event is fired even when the handler call throws, for example with no handler, so
	 * listeners always leave the call state.
	 */
	public void hangUp() {
		Ln.d("fc_tmp", "*** Hangup ***");
		Ln.d("fc_tmp", "Callstack to hangup():\n%s",
				ThreadExtra.getCallStack());
		try{
			getSipHandler().hangUp();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		this.fireEvent(new CallEvent(CallStatus.Hungup));
	}

	/**
	 * Only records the answer time; nothing here sets endtime.
	 */
	public void takeCall() {
		this.starttime = System.currentTimeMillis();
	}

	/**
	 * The contact's CallEvent is fired before the SIP invite so listeners see the call starting;
	 * any exception from the handler, including a missing one, turns into an Error CallEvent.
	 */
	public void invite(String to, boolean useVideo, boolean isGroup) {
			this.fireEvent(CallEvent.createByContact(to));
			try{
				getSipHandler().invite(to, useVideo, isGroup);
			} catch(Exception ex) {
				this.fireEvent(new CallEvent(CallStatus.Error));
			}
	}

	/**
	 * Returns null when the server supplies no document; otherwise the parsed link object.
	 */
	public ICallMeLink.Stub getCallmeLink() {
		Document callmeLinkDoc = this.getConnection().getCallmeLinkXML();
		if (callmeLinkDoc == null) {
			return null;
		}
		return CallMeLink.create(callmeLinkDoc);
	}

	/**
	 * The last presence entry is the "os:" status itself, hence size - 1; the shorter of digits
	 * and contacts wins. Example: list ["a","b","os:12"] gives onlineStatus "12", count min(2, 2)
	 * = 2, so a maps to OnlineStatus.create(1) and b to create(2). Clearing first drops contacts
	 * missing from this update.
	 */
	private void rebuildOnlineStatusMap(LinkedList<String> presenceList,
			String onlineStatus) {
		this._onlineStatusMap.clear();
		int numPresentContacts = Math.min(onlineStatus.length(),
				presenceList.size() - 1);
		for (int i = 0; i < numPresentContacts; i++) {
			char curOnlineStatusChar = onlineStatus.charAt(i);
			int curOnlineStatusVal = charToDigit(curOnlineStatusChar);
			String curPresentContact = presenceList.get(i);
			this._onlineStatusMap.put(curPresentContact, OnlineStatus
					.create(curOnlineStatusVal));
		}
	}

	/**
	 * Any character outside '0'..'9' counts as status 0.
	 */
	private static int charToDigit(char c) {
		if ((c >= '0') && (c <= '9')) {
			return c - '0';
		}
		return 0;
	}

	public void addEventListener(IC2CallEventListener eventListener) {
		if (this._eventListeners == null) {
			assert (false);
			return;
		}
		// Locks the same object fireEvent copies under, so registration never races with a
		// snapshot.
		synchronized (this._eventListeners) {
			this._eventListeners.add(eventListener);
		}
	}

	public void removeEventListener(IC2CallEventListener eventListener) {
		if (this._eventListeners == null) {
			assert (false);
			return;
		}
		synchronized (this._eventListeners) {
			this._eventListeners.remove(eventListener);
		}
	}

	public void removeAllEventListeners() {
		if (this._eventListeners == null) {
			assert (false);
			return;
		}
		synchronized (this._eventListeners) {
			this._eventListeners.clear();
		}
	}

	/**
	 * Returns the live set; callers iterating it must synchronize on it as this class does.
	 */
	public HashSet<IC2CallEventListener> getEventListeners() {
		return this._eventListeners;
	}

	/**
	 * Delivery happens on the caller's thread. The listener set is copied under the lock and
	 * iterated outside it, so a listener may add or remove listeners in onEvent without a
	 * ConcurrentModificationException and without the lock held during callbacks. An exception
	 * thrown by one listener propagates and the remaining listeners in the snapshot are not
	 * called.
	 */
	public void fireEvent(IC2CallEvent.Stub event) {
		if (this._eventListeners != null) {
			List<IC2CallEventListener> listeners;
			synchronized (this._eventListeners) {
				listeners = new LinkedList<IC2CallEventListener>(this._eventListeners);
			}
			for (IC2CallEventListener curListener : listeners) {
				curListener.onEvent(event);
			}
		} else {
			Ln.d("fc_tmp", "fireEvent() -_eventListeners == null");
			assert (false);
		}
	}

	public void refreshFriends() {
		refreshFriends(null);
	}

	/**
	 * The busy flag is only read here; it changes solely through setRetrieveFriendList.
	 */
	public void refreshFriends(IThreadFinishedListener listener) {
		if (isRetrieveFriendList() || this._isStopped)
			return;
		new FriendsThread(this, listener).start();
	}

	public void refreshContacts() {
		refreshContacts(null);
	}

	public void refreshContacts(IThreadFinishedListener listener) {
		if (isRetrieveContactList() || this._isStopped)
			return;
		new ContactsThread(this, listener).start();
	}

	/**
	 * The stub must be an Invitation or the cast throws. The server reply goes into the
	 * InviteEvent, and the method returns true whatever that reply is.
	 */
	public boolean inviteFriend(IInvitation.Stub invitationStub) {
		Invitation invitation = (Invitation) invitationStub;
		String xml = invitation.toXml();
		String res = getConnection().inviteContact(xml);
		Ln.d("fc_mediator", "Invite sent: %s", xml);
		this.fireEvent(new InviteEvent(res, invitation));
		return true;
	}

	/**
	 * After sending, asks the handler to refresh presence and starts a friends refresh so a new
	 * friend shows up; the reply is returned as a new String.
	 */
	private String doInviteFriend(String xml) {
		String res = getConnection().inviteContact(xml);
		SipMediator.__sipHandler.setRefreshPresence(true);
		this.refreshFriends();
		return new String(res);
	}

	/**
	 * The contacts refresh starts whether or not the write succeeded.
	 */
	public boolean writeContact(String contactXML) {
		boolean res = getConnection().writeContact(contactXML);

		this.refreshContacts();
		return res;
	}

	/**
	 * Clearing _isStopped re-enables the guarded refresh methods; InitThread is run as a Runnable
	 * on a fresh Thread, so this returns before initialization completes.
	 */
	private synchronized void startInit(boolean useMinimalInitialization) {
		this._isStopped = false;
		Ln.d("SipListener", "stopped: " + _isStopped);
		_isInitializationFinished = false;

		InitThread initThread = new InitThread(this, useMinimalInitialization);
		new Thread(initThread).start();
	}

	/**
	 * Returns -1 if anything throws before the reply is parsed, otherwise the status code from the
	 * server reply; the auto-confirm decision comes from the device and the e-mail address.
	 */
	public int registerNewUser(IRegistrationData.Stub registrationDataStub) {
		int statusCode = -1;
		try{
			RegistrationData registrationData = (RegistrationData)registrationDataStub;
			final AndroidC2CallConnection con = this.getConnection(true);

			boolean autoConfirm = DeviceExtra.autoConfirmEmail(FriendCallerApp.getAppContext(), registrationData.getEmail());
			String res = con.registerNewUser(registrationData.toXml(), autoConfirm);

			ApiResponseParser apiResponse = new ApiResponseParser(res);
			statusCode = apiResponse.getStatusCode();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return statusCode;
	}

	public boolean isExistingUser(String email) {
		final AndroidC2CallConnection con = this.getConnection(true);
		return con.isExistingUser(email);
	}

	public boolean checkEmail(String email) {
		final AndroidC2CallConnection con = this.getConnection(true);
		return con.checkEmail(email);
	}

	/**
	 * Empty string when no user is logged in, which is also what initSipHandler would pass if
	 * called without login.
	 */
	public String getSessionId() {
		return this._user != null ? this._user.getSessionId() : "";
	}

	/**
	 * First cookie of the connection, or null when there is no connection or no cookie.
	 */
	public String getSessionCookie() {
		String cookie = null;
		if (this._connection != null) {
			List<String> cookies = this._connection.getCookies();
			if (cookies != null && !cookies.isEmpty()) {
				cookie = cookies.get(0);
			}
		}
		return cookie;
	}

	/**
	 * False on any exception, including a missing static handler.
	 */
	public boolean sendReadReport(String receiver, String messageId) {
		boolean sendReadReport;
		try{
			sendReadReport = SipMediator.__sipHandler.sendReadReport(this
				.getSessionId(), receiver, messageId);

		}catch(Exception ex){
			ex.printStackTrace();
			sendReadReport = false;
		}
		return sendReadReport;
	}

	public String getForgotPasswordHtml() {
		return this._forgotPasswordHtml;
	}

	public String getAddCreditHtml() {
		return this._addCreditHtml;
	}

	public void refreshUserCredit() {
		refreshUserCredit(null);
	}

	/**
	 * Guarded by the credit flag only; unlike the friends and contacts refreshes it also runs
	 * while stopped.
	 */
	public void refreshUserCredit(IThreadFinishedListener listener) {
		if (!this._retrieveCredits) {
			new RefreshUserCreditThread(this, listener).start();
		}
	}

	public void refreshMSGHistory() {
		refreshMSGHistory(null);
	}

	/**
	 * Skipped while a message-history refresh is flagged or the mediator is stopped.
	 */
	public void refreshMSGHistory(IThreadFinishedListener listener) {
		if (isDoRefreshMSGHistory() || this._isStopped)
			return;
		new MessageHistoryThread(this, listener).start();
	}

	/**
	 * No busy flag or stop check guards this, nor the call-history refresh below.
	 */
	public void refreshRelationEvents() {
		new RefreshRelationEventsThread(this, null).start();
	}

	public void refreshCallHistory() {
		refreshCallHistory(null);
	}

	public void refreshCallHistory(IThreadFinishedListener listener) {
		new CallHistoryThread(this, listener).start();
	}

	public boolean updateRelationEvents(String xml) {
		return getConnection().updateRelationEvents(xml);
	}

	/**
	 * With a non-empty multiMessageText, message is the rich media key and multiMessageText the
	 * text, sent together in one handler call. Success means the handler returned a non-empty call
	 * id; with no handler the result is false and nothing is sent. On success with
	 * fireInsertEvent, a multi message is inserted locally as two entries: key under callid at
	 * time t, text under callid + "#1" at t + 1, so the key sorts first; e.g. "abc" and "abc#1".
	 */
	public boolean sendMessage(String userid, String message,
			boolean isVerifySms, String requestedCallid, String multiMessageText,
			boolean fireInsertEvent) {
		boolean success = false;
		String callid = null;
		if (SipMediator.__sipHandler != null) {
			// A multi message is sent as text plus rich media key and stored as two messages
			String text = message;
			String richMediaKey = null;
			final boolean isMultiMessagePart = !StringExtra.isNullOrEmpty(multiMessageText);
			if(isMultiMessagePart) {
				text = multiMessageText;
				richMediaKey = message;
			}

			Ln.d("fc_tmp", "SipMediator.sendMessage() - callid: %s, text: %s, key: %s", requestedCallid, text, richMediaKey);
			callid = SipMediator.__sipHandler.sendMessage(this.getSessionId(), userid,
					text, isVerifySms, requestedCallid, richMediaKey);
			success = StringExtra.isNullOrEmpty(callid) ? false : true;
			if (success && fireInsertEvent) {
				if(isMultiMessagePart) {
					final long time = System.currentTimeMillis();
					Ln.d("fc_tmp", "SipMediator.sendMessage() - callid: %s, req.CallId: %s, text: %s, messaged %s, key: %s",
							callid, requestedCallid, text, message, richMediaKey);

					this.insertMessageForUser(callid, userid, richMediaKey, MessageEventType.MessageOut, time);
					this.insertMessageForUser(callid + "#1",
							userid, text, MessageEventType.MessageOut, time+1);
				}
				else
					this.insertMessageForUser(callid, userid, message, MessageEventType.MessageOut);
			}
		}
		return success;
	}

	/**
	 * Splits on '#': "abc#1" gives ["abc","1"], stores "abc" in masterId and returns true; "abc"
	 * or "abc#" (trailing empty part dropped by split) gives one part and false; null gives false
	 * and masterId is left untouched.
	 */
	private boolean isMultiMessagePart(String callid, Out<String> masterId) {
		boolean result = false;

		if(callid != null) {
			final String [] parts = callid.split("#");
			if(parts.length >= 2) {

				if(masterId != null)
					masterId.value = parts[0];
				result = true;
			}
		}
		return result;
	}

	/**
	 * Null when the handler is missing or throws.
	 */
	public String createNewCallid() {
		String callId;
		try{
			callId = SipMediator.__sipHandler.createNewCallid();

		}catch(Exception ex){
			ex.printStackTrace();
			callId = null;
		}
		return callId;
	}

	public void insertMessageForUser(String callid, String userid,
			String messageText, MessageEventType type) {
		insertMessageForUser(callid, userid, messageText, type, System.currentTimeMillis());
	}

	/**
	 * A null call id is replaced by a random UUID so each inserted message still has an id. The
	 * message is marked pending and only announced through InsertMessageEvent; storing it is up to
	 * the listeners.
	 */
	public void insertMessageForUser(String callid, String userid,
			String messageText, MessageEventType type, long timestamp) {
		if (callid == null) {
			callid = UUID.randomUUID().toString();
		}
		final Message message = new Message(callid, type, userid, timestamp, messageText);
		message.setStatus(Message.STATUS_PENDING);
		this.fireEvent(new InsertMessageEvent(message));
	}

	public void openURL(String url) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The stub must be a ContactData. The RemoveFriendEvent and the analytics event are only sent
	 * when the server reports success; refreshFriends is carried in the event for the listeners.
	 */
	public boolean removeFriend(IContactData.Stub contactStub, boolean refreshFriends) {
		ContactData contact = (ContactData)contactStub;
		String friendId = contact.userid;
		boolean res = this.getConnection().removeFriend(friendId);

		Ln.d("fc_tmp", "SipMediator.removeFriend() - %s / %b", friendId, res);

		if (res) {
			this.fireEvent(new RemoveFriendEvent(contact, refreshFriends));
			Flurry.onEvent(FlurryEventType.RemoveFriend);
		}

		return res;
	}

	/**
	 * same as removeFriend(contact, true)
	 */
	public boolean removeFriend(IContact.Stub contact) {
		return this.removeFriend(contact, true);
	}

	public boolean removeFriend(IContact.Stub contact, boolean refreshFriends) {
		throw new UnsupportedOperationException();
	}

	public boolean removeContact(IContact.Stub contact, boolean refresh) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends the contact as XML; event and analytics follow only on success.
	 */
	public boolean removeContact(IContactData.Stub contactStub, boolean refresh) {
		ContactData contact = (ContactData)contactStub;
		String contactXml = contact.toXml();
		boolean res = this.getConnection().removeContact(contactXml);
		if (res) {
			this.fireEvent(new RemoveContactEvent(contact, refresh));
			Flurry.onEvent(FlurryEventType.RemoveContact);
		}
		return res;
	}

	/**
	 * Empty string rather than null when nobody is logged in.
	 */
	public String getUserId() {
		return this._user != null ? this._user.getId() : "";
	}

	/**
	 * The scaled amount is cast to int, dropping any fraction and wrapping above
	 * Integer.MAX_VALUE. A null or empty URL, or a MalformedURLException, yields an ErrorEvent;
	 * otherwise a PaymentEvent carries the URL.
	 */
	public void doPayment(IMoneyAmount.Stub paymentStub, String language) {
		MoneyAmount payment = (MoneyAmount)paymentStub;
		String urlString;
		try {
			urlString = this.getConnection().getSaferPayURL(
					payment.getCurrency().toString(),
					(int) payment.getScaledAmount(), language);
			if (urlString == null || urlString.equals("")) {
				this.fireEvent(new ErrorEvent("Payment error"));
			} else {
				this.fireEvent(new PaymentEvent(payment, urlString));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.fireEvent(new ErrorEvent("Payment error"));
		}
	}

	/**
	 * The stored login file is deleted first. The handler count is decremented only when positive;
	 * the finally block clears the shared static handler and the user even if that throws, then
	 * stops the periodic threads. Because the handler is static, this affects every SipMediator.
	 */
	public void logout() {
		deleteLogin();

		try {
			if (__sipHandler != null && __sipHandler.getReferences() > 0) {
				__sipHandler.decrementReferenceCount();
			}


		}
		finally  {
			__sipHandler = null;
			_user = null;

			this.stopRunnigThreads();
		}

	}

	/**
	 * Reads _connection directly, so a connection must already exist; success is simply a non-null
	 * server reply.
	 */
	public boolean updateUserProfile(IProfile.Stub userProfileStub) {
		final Profile userProfile = (Profile)userProfileStub;
		String userXml = userProfile.toXml();
		String result = _connection.updateUser(userXml);
		Ln.d("fc_tmp", "Update Profile: \n%s", userXml);

		return result != null;
	}

	public boolean setCallmeLinkActive(boolean value) {
		return _connection.setCallmeLinkActive(value);
	}

	public boolean changePassword(String password) {
		return this.getConnection().changePassword(password);
	}

	/**
	 * Does nothing unless the response has a session key, an infos map and an "AWSToken" entry.
	 * The token is decrypted with a key derived from the session key, parsed into credentials, and
	 * those session credentials initialize the shared S3 client.
	 */
	private void handleAwsCredentials(GetSessionKeyResponse sessionRes) {
		if(sessionRes != null &&
				sessionRes.sessionKey != null &&
				sessionRes.infos != null) {
			final String tokenString = sessionRes.infos.get("AWSToken");

			if(tokenString != null) {
				final String token = MD5Crypt.cryptAWSKey(sessionRes.sessionKey);
				final String json = AwsExtra.decryptToken(tokenString, token);

				final Credentials credentials = AwsExtra.parseCredentials(json);

				AwsHandler
					.instance()
					.initS3client(
							new BasicSessionCredentials(
								credentials.getAccessKey(),
								credentials.getSecretkey(),
								credentials.getSecurityToken()));
			}
		}
	}

	/**
	 * Return codes come from handleGetSessionKeyResponse: 0 logged in, 1 server response code 2, 2
	 * failure; any exception here, such as a network error, also gives 2. The server receives a
	 * hash of e-mail and password, not the password.
	 */
	public synchronized int login(String email, String pass, String clientType) {
		int result;
		try {
			String key = MD5Crypt.cryptUserAuth(email, pass);
			Ln.d("fc_tmp", "Trying to get session key...");
			GetSessionKeyResponse sessionRes = getConnection().getSessionKey(
					email, key, clientType);
			result = handleGetSessionKeyResponse(sessionRes, email, pass);

		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}

	/**
	 * Returns 3 for a null or empty token. Clears _isStopped before contacting the server. Gives 2
	 * when the response code is null or negative, when no e-mail is known, or on any exception (a
	 * null response throws here and becomes 2). Otherwise the token stands in for the password in
	 * the shared handler.
	 */
	public synchronized int login(String fbAccessToken) {
		int result;
		if(StringExtra.isNullOrEmpty(fbAccessToken))
			return 3;
		try {
			this._isStopped = false;
			Ln.d("SipListener", "stopped: %b", this._isStopped);

			Ln.d("fc_tmp", "Trying to get session key...");
			GetSessionKeyResponse sessionRes = getConnection().getSessionKey(
					fbAccessToken);
			Ln.d("fc_tmp", "Session key received: %b", sessionRes.sessionKey != null);
			if(sessionRes.responeCode != null && sessionRes.responeCode >= 0) {
				final String email = FacebookManager.instance().getEmail();
				if(email == null)
					return 2;
				result = handleGetSessionKeyResponse(sessionRes, email, fbAccessToken);
				Ln.d("fc_tmp", "Login: %d", result);
			}
			else
				return 2;

		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}

	/**
	 * Synchronized like its callers; the lock is reentrant, so calls from login do not block.
	 * Result starts at 1, which is kept only for response code 2, where the user is cleared. Other
	 * non-negative codes log in: a null profile reply gives 2, a parsed profile gives 0. Null or
	 * negative codes and exceptions give 2.
	 */
	private synchronized int handleGetSessionKeyResponse(GetSessionKeyResponse sessionRes, String email, String pass) {
		int result = 1;
		try {
			Ln.d("fc_tmp", "Session key received: %b", sessionRes.sessionKey != null);

			if(sessionRes.responeCode != null && sessionRes.responeCode >= 0 ) {
				if(sessionRes.responeCode == 2) {
					this._user = null;
				} else {
					String userXML = getConnection().loginC2User(email, pass);
					if (userXML == null) {
						result = 2;
					} else {
						// The session key is stored on the profile and the connection, since
						// getSessionId and later server requests read it from there; the AWS setup
						// and LoginSuccessEvent follow only after that.
						this._user = XmlToProfileConverter.convert(userXML);
						_user.setSessionId(sessionRes.sessionKey);
						_connection.setSessionId(sessionRes.sessionKey);

						handleAwsCredentials(sessionRes);

						this.fireEvent(new LoginSuccessEvent(email, pass));
						result = 0;
					}
				}
			} else {
				result = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}


	public void retrieveProfile() {
		retrieveProfile(null);
	}

	public void retrieveProfile(IThreadFinishedListener listener) {
		new UserProfileThread(this, listener).start();
	}

	/**
	 * A null list returns false without contacting the server. The analytics event is logged
	 * before the request, so it counts failed removals too; exceptions give false.
	 */
	public boolean removeCallHistory(List<String> callIds) {
		boolean removed = false;
		if(callIds != null) {
			try{
				Flurry.onEvent(FlurryEventType.RemoveCallHistory);
				removed = this._connection.removeCallHistory(callIds);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return removed;
	}

	public boolean removeMessageHistory(List<String> callIds) {
		boolean removed = false;
		if(callIds != null) {
			try{
				Flurry.onEvent(FlurryEventType.RemoveMessageHistory);
				removed = this._connection.removeMessageHistory(callIds);
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return removed;
	}

	/**
	 * A null or empty user id returns false with no request and no analytics event.
	 */
	public boolean removeChatHistory(String userId) {
		boolean removed = false;
		try{
			if(!StringExtra.isNullOrEmpty(userId)) {
				Flurry.onEvent(FlurryEventType.RemoveChatHistory);
				removed = this._connection.removeChatHistory(userId);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return removed;
	}


	public Profile getUser() {
		return _user;
	}

	public void setUser(Profile user) {
		this._user = user;
	}

	public String saveCallForward(String number) {
		return this.getConnection().saveForward(number);
	}

	public String deleteCallForward() {
		return this.getConnection().deleteForward();
	}

	public void refreshOpenInvites() {
		this.refreshOpenInvites(null);
	}

	/**
	 * Skipped while an open-invites refresh is flagged or the mediator is stopped.
	 */
	public void refreshOpenInvites(IThreadFinishedListener listener) {
		if (isRetrieveOpenInvites() || this._isStopped)
			return;
		new OpenInvitesThread(this, listener).start();
	}

	/**
	 * The server reply is not checked; the Confirm event is fired after the request regardless,
	 * and rejectInvite below works the same way with Reject.
	 */
	public void confirmInvite(IOpenInvite.Stub inviteStub) {
		OpenInvite invite = (OpenInvite)inviteStub;
		this.getConnection().confirmFriendsArray(new String[] { invite.getId() });
		this.fireEvent(new HandleInviteEvent(HandleInviteEvent.ActionType.Confirm, invite));
	}

	public void rejectInvite(IOpenInvite.Stub inviteStub) {
		OpenInvite invite = (OpenInvite)inviteStub;
		this.getConnection().removeFriendsArray(new String[] { invite.getId() });
		this.fireEvent(new HandleInviteEvent(HandleInviteEvent.ActionType.Reject, invite));
	}

	public boolean commitAddresses(String addresses) {
		return this.getConnection().commitAddresses(addresses);
	}

	/**
	 * Collects the text of every descendant "domain" element in document order; with no such
	 * element the array is empty.
	 */
	protected String[] getDomains(Element provider) {
		String[] domainArray = null;
		NodeList nl = provider.getElementsByTagName("domain");
		if (nl != null) {
			domainArray = new String[nl.getLength()];
			for (int i = 0; i < nl.getLength(); i++) {
				Element domain = (Element) nl.item(i);
				domainArray[i] = XmlExtra.getElementText(domain);
			}
		} else {
			return domainArray;
		}
		return domainArray;
	}

	/**
	 * Both getters return the live maps, so changes by callers are seen here.
	 */
	public TreeMap<String, String[]> getProviderHashMap() {
		return this._providerHashMap;
	}

	public String[] getDomainsForProvider(String provider) {
		return this._providerHashMap.get(provider);
	}

	public TreeMap<String, C2CContact> getImportList() {
		return this._currentImportMap;
	}

	public C2CContact getImportContact(String email) {
		return this._currentImportMap.get(email);
	}

	/**
	 * Each e-mail is looked up in the import map; one not found puts null at its position in the
	 * array sent to the server.
	 */
	public void importContacts(String[] contacts) {
		C2CContact[] contactsList = new C2CContact[contacts.length];

		for (int i = 0; i < contacts.length; i++) {
			contactsList[i] = getImportContact(contacts[i]);
		}

		this.getConnection().importContacts(contactsList);
	}

	/**
	 * TreeMap iteration gives the e-mails in sorted order; every key of the import map is passed
	 * to importContacts.
	 */
	public void importAllContacts() {
		Iterator<Map.Entry<String, C2CContact>> it = this._currentImportMap
		.entrySet().iterator();
		String[] contactsList = new String[this._currentImportMap.size()];

		int i = 0;
		while (it.hasNext()) {
			Map.Entry en = it.next();
			String email = "" + en.getKey();
			contactsList[i] = email;
			i++;
		}

		this.importContacts(contactsList);
	}

	/**
	 * The contact id is used as the import-map key, like the e-mails passed to inviteContacts.
	 */
	public void inviteContact(Contact contact) {
		this.inviteContacts(new String[] { contact.getContactId() });
	}

	/**
	 * Same lookup as importContacts: unknown ids become null entries in the server request.
	 */
	public void inviteContacts(String[] contacts) {
		C2CContact[] contactsList = new C2CContact[contacts.length];

		for (int i = 0; i < contacts.length; i++) {
			contactsList[i] = getImportContact(contacts[i]);
		}

		this.getConnection().inviteContacts(contactsList);
	}

	public void inviteAllContacts() {
		Iterator<Map.Entry<String, C2CContact>> it = this._currentImportMap
		.entrySet().iterator();
		String[] contactsList = new String[this._currentImportMap.size()];

		int i = 0;
		while (it.hasNext()) {
			Map.Entry en = it.next();
			String email = "" + en.getKey();
			contactsList[i] = email;
			i++;
		}

		this.inviteContacts(contactsList);
	}

	/**
	 * Writes Email and Password as a properties file under /c2call. Read and write are first
	 * removed for everyone, then granted to the owner only. An IOException is printed and skipped;
	 * loadLogin is called afterwards and its result is not used.
	 */
	public void saveLogin(String email, String pass) {
		Properties login = new Properties();
		login.setProperty("Email", email);
		login.setProperty("Password", pass);

		File dir = new File("/c2call");
		dir.mkdirs();

		File loginData = new File("/c2call/settings.c2c");
		try {
			loginData.createNewFile();
			loginData.setReadable(false, false);
			loginData.setReadable(true, true);
			loginData.setWritable(false, false);
			loginData.setWritable(true, true);
			FileOutputStream out = new FileOutputStream(loginData);
			try {
				login.store(out, "Login data");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.loadLogin();
	}

	/**
	 * Null when the file is missing or cannot be read; otherwise the stored Email and Password
	 * properties.
	 */
	public Properties loadLogin() {
		Properties properties;
		try {
			properties = new Properties();
			FileInputStream in = new FileInputStream("/c2call/settings.c2c");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			properties = null;
		}
		return properties;
	}

	/**
	 * No-op when the file does not exist; the result of delete is ignored.
	 */
	public void deleteLogin() {
		File file = new File("/c2call/settings.c2c");
		if(file.exists()) {
			file.delete();
		}
	}

	public MoneyAmount getPriceOfNumber(String number, String currencyCode,
			boolean vat) {
		return getPriceOfNumber(number, currencyCode, vat, false);
	}

	/**
	 * The number is converted to E.164 here and again in getPriceOfNumberXml; the XML reply is
	 * parsed into an amount in the requested currency.
	 */
	public MoneyAmount getPriceOfNumber(String number, String currencyCode,
			boolean vat, boolean isSms) {
		String xml = getPriceOfNumberXml(PhoneNumberConverter.instanceE164().convert(number),
				currencyCode, vat, isSms);
		return PriceInfoConverter.convertToMoneyAmount(
				xml, currencyCode);
	}

	public String getPriceOfNumberXml(String number, String currencyCode,
			boolean isVat, boolean isSms) {
		String converted = PhoneNumberConverter.instanceE164().convert(number);
		// The VAT flag travels to the server as the string "true" or "false".
		return this.getConnection().getPriceInfoXML(converted, currencyCode,
				Boolean.toString(isVat), isSms);
	}

	public String getPriceOfNumberString(String number, String currencyCode,
			boolean isVat, String timeUnitString) {
		return getPriceOfNumberString(number, currencyCode, isVat,
				timeUnitString, false);
	}

	/**
	 * An unknown currency code, which Currency.create maps to None, falls back to Dollar. The
	 * amount is formatted with pattern #0.0000 and followed by " / " and the time unit text; a
	 * null amount gives null.
	 */
	public String getPriceOfNumberString(String number, String currencyCode,
			boolean isVat, String timeUnitString, boolean isSms) {
		Currency currency = Currency.create(currencyCode);
		if (currency == Currency.None) {
			currency = Currency.Dollar;
		}
		MoneyAmount moneyAmount = getPriceOfNumber(number, currency.toString(), isVat, isSms);
		return moneyAmount == null ? null : moneyAmount
				.toCompactString("#0.0000")
				+ " / " + timeUnitString;
	}

	/**
	 * Sends the handler's external address to the server; any exception, including a missing
	 * handler, is printed and ignored.
	 */
	public void renewSession() {
		try{
			final String externalAddress = this.getSipHandler().getExternalAddress();
			Ln.d("RenewSession", "Renew session...");
			this.getConnection().renewSession(externalAddress);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * USA and Canada share one entry named "USA/Canada". The map is scanned for a value equal to
	 * the user's country and the first matching key is returned, in HashMap order. "+49" is
	 * returned when there is no user, the map is empty or nothing matches.
	 */
	public String getUserPhoneCode() {
		if (this._user != null && this._countryCodeMap != null
				&& !this._countryCodeMap.isEmpty()) {
			String userCountry = this._user.getAddress().country;

			if (userCountry.equals("USA") || userCountry.equals("Canada")) {
				userCountry = "USA/Canada";
			}

			Iterator<Map.Entry<String, String>> it = this._countryCodeMap
			.entrySet().iterator();
			String code;
			String country;
			while (it.hasNext()) {
				Map.Entry en = it.next();
				code = "" + en.getKey();
				country = "" + en.getValue();

				if (country.equals(userCountry)) {
					return code;
				}
			}
		}

		return "+49";
	}

	/**
	 * The presence set is replaced by the whole list. If the last entry starts with "os:", its
	 * digits rebuild the status map; otherwise the previous map is sent unchanged. Either way the
	 * same map instance goes out in PresenceEvent. An empty list fires no event and refreshes
	 * friends and contacts instead.
	 */
	public void handlePresence(LinkedList<String> presenceList) {
		this._presenceMap.clear();
		this._presenceMap.addAll(presenceList);
		if (!presenceList.isEmpty()) {
			// the last entry may carry the online status of all listed contacts ("os:" + one digit per contact)
			String rawOnlineStatusString = presenceList.getLast();
			if (rawOnlineStatusString.startsWith("os:")) {
				String onlineStatus = rawOnlineStatusString.substring("os:"
						.length());

				rebuildOnlineStatusMap(presenceList, onlineStatus);
			}
			this.fireEvent(new PresenceEvent(this._onlineStatusMap));
		} else {
			refreshFriends();
			refreshContacts();
		}
	}

	/**
	 * False on any exception; the same holds for unregisterAps and sendOfferWall below.
	 */
	public boolean registerAps(int type, int service, String deviceToken) {
		boolean registerAps;
		try{
			registerAps = this.getConnection().registerAps(type, service, deviceToken);

		}catch(Exception ex){
			ex.printStackTrace();
			registerAps = false;
		}
		return registerAps;
	}

	public boolean unregisterAps(String deviceToken) {
		boolean unregisterAps;
		try{
			unregisterAps = this.getConnection().unregisterAps(deviceToken);

		}catch(Exception ex){
			ex.printStackTrace();
			unregisterAps = false;
		}
		return unregisterAps;
	}

	public boolean sendOfferWall(String xml) {
		boolean sendOfferWall;
		try{
			sendOfferWall = this.getConnection().sendOfferWall(xml);

		}catch(Exception ex){
			ex.printStackTrace();
			sendOfferWall = false;
		}
		return sendOfferWall;
	}

	/**
	 * Pass-throughs from here to getC2dmId return the server reply unchanged and let exceptions
	 * propagate.
	 */
	public long getServerTime() {
		return this.getConnection().getServerTime();
	}

	public boolean createGroup(String groupXml) {
		return this.getConnection().createGroup(groupXml);
	}

	public boolean updateGroup(String groupXml) {
		return this.getConnection().updateGroup(groupXml);
	}

	public boolean deleteGroup(String groupId) {
		return this.getConnection().deleteGroup(groupId);
	}

	public String getGroup(String groupId) {
		return this.getConnection().getGroup(groupId);
	}

	public String getC2dmId() {
		return this.getConnection().getC2dmId();
	}

	public AndroidC2CallConnection getConnection() {
		return getConnection(true);
	}

	/**
	 * Not synchronized; the first call creates the connection for the class-wide server URL, and
	 * later calls return that same instance.
	 */
	public AndroidC2CallConnection getConnection(boolean createIfNull) {
		if (this._connection == null) {
			this._connection = new AndroidC2CallConnection(__c2callURL);
		}
		return this._connection;
	}

	/**
	 * These setters only store the flags; the refresh methods read them before deciding whether to
	 * start a thread.
	 */
	public void setRetrieveFriendList(boolean retrieveFriendList) {
		this._retrieveFriendList = retrieveFriendList;
	}

	public boolean isRetrieveFriendList() {
		return this._retrieveFriendList;
	}

	public void setRetrieveCredits(boolean value) {
		this._retrieveCredits = value;
	}

	public void setRetrieveContactList(boolean retrieveContactList) {
		this._retrieveContactList = retrieveContactList;
	}

	public boolean isRetrieveContactList() {
		return this._retrieveContactList;
	}

	public void setRetrieveOpenInvites(boolean retrieveFriendsNotConfirmed) {
		this._retrieveOpenInvites = retrieveFriendsNotConfirmed;
	}

	public boolean isRetrieveOpenInvites() {
		return this._retrieveOpenInvites;
	}

	public void setDoRefreshMSGHistory(boolean _doRefreshMSGHistory) {
		this._doRefreshMSGHistory = _doRefreshMSGHistory;
	}

	public boolean isDoRefreshMSGHistory() {
		return this._doRefreshMSGHistory;
	}

	public void setDoRefreshRelationEvents(boolean doRefreshRelationEvents) {
		this._isRefreshRelationEvents = doRefreshRelationEvents;
	}

	public boolean isRefreshRelationEvents() {
		return this._isRefreshRelationEvents;
	}

	public boolean isStopped() {
		return this._isStopped;
	}

	public boolean isInitializationFinished() {
		return this._isInitializationFinished;
	}

	public void setInitializationFinished(boolean value) {
		this._isInitializationFinished = value;
	}

}
