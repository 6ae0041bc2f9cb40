/*
 * Connects a SIP stack to the application. SIP callbacks for calls, messages and presence become
 * event objects, and fireEvent passes each one to every registered listener. The login methods get
 * a session key over the HTTP connection, build the user profile and store the key on the profile
 * and the connection. initSipHandler then builds the static SIP handler from that user and session
 * id and calls startInit, so a successful login has to come first. The refresh methods start
 * background threads that are given this instance; boolean busy flags and _isStopped decide
 * whether a new thread starts, and logout stops the periodic threads and clears the handler and
 * user.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.telnevex.lib.c2call.C2CContact;
import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ErrorEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.HandleInviteEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.IncomingCallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InsertMessageEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InviteEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.MessageInEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NotifyStatusChangeEvent;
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
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RefreshRelationEventsThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RegistrationRefreshThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.RenewSessionThread;
import com.belmevia.lib.android.friendcaller.c2callclient.threads.UserProfileThread;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Credits;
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
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.converter.CreditsConverter;
import com.belmevia.lib.android.friendcaller.util.converter.PriceInfoConverter;
import com.belmevia.lib.android.friendcaller.util.converter.XmlToProfileConverter;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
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

/**
 * This class receives events from the sip handler and decides what to do
 */
public class SipListener implements com.telnevex.sip.SipListener {

    /**
     * Holds one final monitor per shared data set and hands them out through getLocks, so code
     * outside this class can synchronize on the same objects. Because each lock is final, it stays
     * the same for the life of this listener.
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

    /**
     * Created once per listener and never reassigned, so every caller of getLocks gets the same
     * monitor objects.
     */
    private final Locks _locks = new Locks();
    /**
     * A HashSet, so registering the same listener twice has no extra effect. addEventListener,
     * removeEventListener and fireEvent all synchronize on this set object itself.
     */
    private HashSet<IC2CallEventListener> _eventListeners = new HashSet<IC2CallEventListener>();
    /**
     * Created on demand by getConnection when null. setConnection replaces it, and a successful
     * login stores the session key on it.
     */
    private C2CallConnection _connection = null;
    /**
     * Data ids for offline data.
     */
    static final String DATA_FRIENDS = "C2Friends";
    static final String DATA_CONTACTS = "C2Contacts";
    static final String DATA_MSGHISTORY = "C2MSGHistory";
    static final String DATA_CALLHISTORY = "C2CallHistory";
    static final String DATA_NOTCONFIRMED = "C2NotConfirmed";
    /**
     * While true, refreshFriends starts no new friends thread. The contact list, profile and
     * open-invite flags below work the same way for their own refresh methods.
     */
    private boolean _retrieveFriendList = false;
    private boolean _retrieveContactList = false;
    private boolean _retrieveProfile = false;
    /**
     * Cleared and refilled from every presence callback. Being a TreeSet, it holds the entries
     * sorted and without duplicates, and it also keeps the trailing os: entry when one is sent.
     */
    private TreeSet<String> _presenceMap = new TreeSet<String>();
    /**
     * Maps a contact to its online status. It is rebuilt only when a presence list ends with an
     * os: entry; otherwise the previous map goes out again in the next PresenceEvent.
     */
    private TreeMap<String, OnlineStatus> _onlineStatusMap = new TreeMap<String, OnlineStatus>();
    /**
     * Keys are phone codes and values are country names, as read by getUserPhoneCode. While the
     * map is empty, that method answers +49.
     */
    private HashMap<String, String> _countryCodeMap = new HashMap<String, String>();
    /**
     * While true, refreshMSGHistory starts no thread.
     */
    private boolean _doRefreshMSGHistory = false;
    /**
     * Read only through isRefreshRelationEvents; refreshRelationEvents does not check it.
     */
    private boolean _isRefreshRelationEvents = false;
    /**
     * Null before login, after a rejected login (server code 2) and after logout. getUserId and
     * getSessionId return empty strings while it is null, but initSipHandler reads its id
     * directly.
     */
    private Profile _user = null;
    private boolean _retrieveOpenInvites = false;
    /**
     * Provider name mapped to its domain names, as returned by getProviderHashMap and
     * getDomainsForProvider; getDomains builds arrays of this form from XML.
     */
    private TreeMap<String, String[]> _providerHashMap = new TreeMap<String, String[]>();
    /**
     * Keyed by email. The import and invite methods look up each id here and turn it into a
     * contact entry.
     */
    private TreeMap<String, C2CContact> _currentImportMap = new TreeMap<String, C2CContact>();
    private String _ipCountry = null;
    private RegistrationRefreshThread _registrationRefreshThread;
    /**
     * Returned unchanged by getAddCreditHtml, and the field below by getForgotPasswordHtml; both
     * start as empty strings.
     */
    protected String _addCreditHtml = "";
    protected String _forgotPasswordHtml = "";

    /**
     * The static URL that getConnection uses when it has to create a connection itself.
     */
    public static String getConnectionURL() {
        return __c2callURL;
    }
    private static String __c2callURL = "http://service.example/app-api/ApiRequest";
    /**
     * Static, so initSipHandler or logout on any instance replaces or clears the handler for every
     * instance. initSipHandler increments the reference count of each handler it creates and
     * decrements the old one before replacing it.
     */
    private static SipHandler __sipHandler = null;

    public static SipHandler getSipHandler() {
        return __sipHandler;
    }

    /**
     * Swaps the shared handler without touching any reference count.
     */
    public static void setSipHandler(SipHandler sipHandler) {
        __sipHandler = sipHandler;
    }

    /**
     * Needs _user to be set by a successful login, because the user id names the SIP user; only
     * UnknownHostException is caught here. It shares this instance's monitor with startInit and
     * both login methods.
     */
    public synchronized void initSipHandler() {
        LOG.d("tmp", "***** INIT");
        try {
            InetAddress ip;


            // If this lookup fails, the exception is only logged: no handler is built and
            // startInit does not run.
            ip = InetAddress.getLocalHost();
            String localAddress = ip.getHostAddress();
            String domain = "service.example";
            int port = 5060;
            String user = _user.getId();
            LOG.d("tmp", "--- User: " + user);

            String s = "FriendCallerClient" + user;
            // Releases this listener's reference on the previous handler before the field is
            // overwritten.
            if (__sipHandler != null) {
                __sipHandler.decrementReferenceCount();
            }
            LinkedList<String> proxyList = getConnection().getProxyList();
            // With no proxies from the server, the handler goes straight to the fixed domain on
            // 5060, the standard SIP port. Otherwise the proxy list is passed in place of the
            // domain and port.
            if (proxyList == null || proxyList.size() <= 0) {
                __sipHandler = new AndroidSipHandler(localAddress, domain, port, user, getSessionId());
            } else {
                __sipHandler = new AndroidSipHandler(localAddress, proxyList, user, getSessionId());
            }

            // The listener is attached and the reference counted before startInit, so the handler
            // already reports to this object when the init thread starts.
            __sipHandler.setSipListener(this);
            __sipHandler.incrementReferenceCount();
            startInit();

        } catch (UnknownHostException ex) {
            Logger.getLogger(SipListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    private InstantPresenceSubscribeThread _instantPresenceSubscribeThread;

    /**
     * Flags any earlier subscribe thread inactive without joining it, then starts a fresh one with
     * the current static handler and an interval argument of 300. Only the newest thread is kept
     * in the field.
     */
    public void initInstantPresenceSubsribeThread() {

        if (_instantPresenceSubscribeThread != null) {
            _instantPresenceSubscribeThread.setActive(false);
        }
        _instantPresenceSubscribeThread = new InstantPresenceSubscribeThread(__sipHandler, 300);
        _instantPresenceSubscribeThread.start();
    }

    /**
     * Only a thread that is still alive is flagged; the reference itself is kept.
     */
    public void stopInstantPresenceSubscribeThread() {
        if (_instantPresenceSubscribeThread != null && _instantPresenceSubscribeThread.isAlive()) {
            _instantPresenceSubscribeThread.setActive(false);
        }
    }

    /**
     * Starts true, so no guarded refresh thread runs until startInit or the token login clears it.
     */
    private boolean _isStopped = true;

    /**
     * The stop flag is set first, so refresh methods called from now on start no new threads.
     * Threads those methods already started are not touched here.
     */
    public void stopRunnigThreads() {
        _isStopped = true;
        log("stopped: " + _isStopped);

        stopRegistrationRefreshThread();
        stopRenewSessionThread();
        stopInstantPresenceSubscribeThread();
    }

    /**
     * Uses the same replace-and-start pattern as the presence thread, passing this listener, the
     * shared handler and an interval argument of 55.
     */
    public void initRefreshRegisterThread() {
        if (_registrationRefreshThread != null) {
            _registrationRefreshThread.setActive(false);
        }
        _registrationRefreshThread = new RegistrationRefreshThread(this, __sipHandler, 55);
        _registrationRefreshThread.start();
    }

    private RenewSessionThread _renewSessionThread;

    /**
     * Same pattern again, with an interval argument of 3600.
     */
    public void initRenewSessionThread() {

        if (_renewSessionThread != null) {
            _renewSessionThread.setActive(false);
        }
        _renewSessionThread = new RenewSessionThread(this, __sipHandler, 3600);
        _renewSessionThread.start();
    }

    public void stopRegistrationRefreshThread() {
        if (_registrationRefreshThread != null && _registrationRefreshThread.isAlive()) {
            _registrationRefreshThread.setActive(false);
        }
    }

    public void stopRenewSessionThread() {
        if (_renewSessionThread != null && _renewSessionThread.isAlive()) {
            _renewSessionThread.setActive(false);
        }
    }

    /**
     * An incoming call fires an IncomingCallEvent stamped with the current time, then a CallEvent
     * built from the caller, in that order.
     */
    @Override
    public void ring(SipHandler sipHandler, SipHandler.Line line, String from) {

        LOG.d("tmp", "**********ring**************");
        this.fireEvent(new IncomingCallEvent(System.currentTimeMillis(), from));
        fireEvent(CallEvent.createByContact(from));

    }

    @Override
    public void statusMessage(SipHandler sipHandler, String message) {
    }
    /**
     * Millisecond timestamps, set by takeCall and by the remote hang-up callback.
     */
    long starttime = 0;
    long endtime = 0;

    /**
     * On a remote hang-up, the line's audio is shut down before listeners are told. Then a Hungup
     * CallEvent and an IncomingCallEvent built with true are fired.
     */
    @Override
    public void hungUp(SipHandler sipHandler, SipHandler.Line line) {
        SipLogger.debug("hungup()");

        this.endtime = System.currentTimeMillis();

        line.shutdownAudio();

        fireEvent(new CallEvent(CallStatus.Hungup));
        fireEvent(new IncomingCallEvent(true));
    }

    public boolean sendPasswordEmail(String email) {
        return getConnection().sendPasswordEmail(email);
    }

    /**
     * Any exception from the handler, including a NullPointerException when no handler is set, is
     * only printed, and the Hungup event is fired regardless.
     */
    public void hangUp() {
        LOG.d("tmp", "*** Hangup ***");
        try {
            getSipHandler().hangUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fireEvent(new CallEvent(CallStatus.Hungup));
    }

    public void takeCall() {
        this.starttime = System.currentTimeMillis();
    }

    /**
     * The CallEvent for the callee is fired before dialling. If invite then throws, listeners get
     * an Error status right after it.
     */
    public void invite(String to) {
        fireEvent(CallEvent.createByContact(to));
        try {
            getSipHandler().invite(to);
        } catch (Exception e) {
            fireEvent(new CallEvent(CallStatus.Error));
        }
    }

    @Override
    public void connected(SipHandler sipHandler, SipHandler.Line line) {
        LOG.d("tmp", "**********connected**************");
        fireEvent(new CallEvent(CallStatus.Connected));

    }

    /**
     * SIP response 603 (Decline) maps to Decline; every other failing status maps to Error.
     */
    @Override
    public void connectionFailed(SipHandler sipHandler, SipHandler.Line line, int responseStatus) {
        LOG.d("tmp", "**********connectionFailed**************");

        CallStatus status = (responseStatus == 603) ? CallStatus.Decline : CallStatus.Error;
        fireEvent(new CallEvent(status));

    }

    @Override
    public void ringing(SipHandler sipHandler) {
        LOG.d("tmp", "**********ringing**************");
        // A ringing event always carries a duration of zero.
        CallEvent callEvent = new CallEvent(CallStatus.Ringing);

        callEvent.setDuration(0);
        fireEvent(callEvent);
    }

    /**
     * An inbound message is first added as In through an InsertMessageEvent, then announced raw.
     * Listeners therefore see the insert before the MessageInEvent.
     */
    @Override
    public void message(SipHandler sipHandler, String from, String message) {

        insertMessageForUser(from, message, MessageEventType.In);
        fireEvent(new MessageInEvent(from, message));

    }

    /**
     * Returns null when the server gives no document; otherwise it returns the link parsed from
     * it.
     */
    public ICallMeLink.Stub getCallmeLink() {
        Document callmeLinkDoc = getConnection().getCallmeLinkXML();
        CallMeLink callmeLink;
        if (callmeLinkDoc == null) {
            callmeLink = null;
        } else {
            callmeLink = CallMeLink.create(callmeLinkDoc);
        }
        return callmeLink;
    }

    /**
     * Stores the present contacts and notifies listeners of their online status.
     * The last entry may carry the online status digits, prefixed with "os:".
     * @param presenceList
     */
    @Override
    public void presence(LinkedList<String> presenceList) {
        LOG.d("Mediator", "Presence:\n" + Arrays.toString(presenceList.toArray()));
        // Every presence callback also asks for an open-invites refresh, which its busy flag and
        // the stop flag may still skip.
        this.refreshOpenInvites();
        this._presenceMap.clear();
        this._presenceMap.addAll(presenceList);

        // For example, [alice, bob, os:21] maps alice to status 2 and bob to 1. The os:21 string
        // itself also stays in _presenceMap.
        if (!presenceList.isEmpty()) {
            String rawOnlineStatusString = presenceList.getLast();
            final String onlineStatusPrefix = "os:";
            if (rawOnlineStatusString.startsWith(onlineStatusPrefix)) {
                final String onlineStatus = rawOnlineStatusString.substring(onlineStatusPrefix.length());
                rebuildOnlineStatusMap(presenceList, onlineStatus);
            }

            this.fireEvent(new PresenceEvent(_onlineStatusMap));
        } else {
            this.refreshFriends();
            this.refreshContacts();
        }
    }

    /**
     * Pairs the i-th digit with the i-th entry, stopping at whichever is shorter: the digit
     * string, or the list without its final os: entry. Four entries with digits 12 give two
     * mappings; two entries with digits 1234 give one.
     */
    private void rebuildOnlineStatusMap(LinkedList<String> presenceList, String onlineStatus) {
        _onlineStatusMap.clear();
        final int numPresentContacts = Math.min(onlineStatus.length(), presenceList.size() - 1);
        for (int i = 0; i < numPresentContacts; i++) {
            final char curOnlineStatusChar = onlineStatus.charAt(i);
            final int curOnlineStatusVal = charToDigit(curOnlineStatusChar);
            final String curPresentContact = presenceList.get(i);
            _onlineStatusMap.put(curPresentContact, OnlineStatus.create(curOnlineStatusVal));
        }
    }

    /**
     * Characters other than 0 to 9 count as 0, so 'x' gives the same status as '0', while '7'
     * gives 7.
     */
    private static int charToDigit(char c) {
        return (c >= '0' && c <= '9') ? c - '0' : 0; // fall back on 0
    }

    /**
     *
     * @param type
     * @param details
     */
    @Override
    public void notifyStatusChange(int type, Properties details) {
        LOG.d("OnlineStatus", "notifyStatusChange()");
        this.fireEvent(new NotifyStatusChangeEvent(type, details));
    }

    /**
     * Synchronizes on the set itself, so adding cannot interleave with removal or with the copy
     * taken in fireEvent.
     */
    public void addEventListener(IC2CallEventListener eventListener) {
        if (_eventListeners == null) {
            assert false;
        } else {
            synchronized (_eventListeners) {
                this._eventListeners.add(eventListener);
            }
        }
    }

    public void removeEventListener(IC2CallEventListener eventListener) {
        if (_eventListeners == null) {
            assert false;
        } else {
            synchronized (_eventListeners) {
                this._eventListeners.remove(eventListener);
            }
        }
    }

    /**
     * Passing events to each listener.
     */
    public void fireEvent(IC2CallEvent.Stub event) {

        if (_eventListeners != null) {
            List<IC2CallEventListener> listeners;
            synchronized (_eventListeners) {
                // Listeners are copied under the lock and called outside it. A listener can then
                // add or remove listeners during onEvent without a
                // ConcurrentModificationException. Delivery runs on the caller's thread in HashSet
                // order, and an exception from one listener skips all the rest.
                listeners = new LinkedList<IC2CallEventListener>(_eventListeners);
            }
            for (IC2CallEventListener curListener : listeners) {

                curListener.onEvent(event);

            }

        } else {
            LOG.d("tmp", "fireEvent() -\u00a0_eventListeners == null");
            assert false;
        }


    }

    /**
     *
     * @param c2callurl
     * @param sessionid
     */
    public void setConnection(String c2callurl, String sessionid) {
        // Replaces any existing connection. Without this call, getConnection creates one with no
        // session id.
        _connection = new C2CallConnection(c2callurl, sessionid);
    }

    public void refreshFriends() {
        refreshFriends(null);
    }

    /**
     * Does nothing while a friends retrieval is flagged or the listener is stopped; listener may
     * be null.
     */
    public void refreshFriends(IThreadFinishedListener listener) {
        if (!this.isRetrieveFriendList() && !_isStopped) {
            new FriendsThread(this, listener).start();
        }
    }

    public void refreshContacts() {
        refreshContacts(null);
    }

    /**
     * Same guard as refreshFriends, using the contact list flag.
     */
    public void refreshContacts(IThreadFinishedListener listener) {
        if (!this.isRetrieveContactList() && !_isStopped) {
            new ContactsThread(this, listener).start();
        }
    }

    /**
     *
     * @param invitationStub
     * @return
     */
    public boolean inviteFriend(IInvitation.Stub invitationStub) {

        // The stub must be an Invitation, or the cast throws ClassCastException. The method
        // returns true in every case; the server's answer reaches listeners only inside the
        // InviteEvent.
        Invitation invitation = (Invitation) invitationStub;
        String xml = invitation.toXml();
        String res = getConnection().inviteContact(xml);

        this.fireEvent(new InviteEvent(res, invitation));

        return true;
    }

    /**
     *
     * @param xml
     * @return
     */
    private String doInviteFriend(String xml) {
        // Sends the invitation, sets the shared handler to refresh presence, then asks for a
        // friends refresh and returns a copy of the server answer.
        String res = getConnection().inviteContact(xml);

        // refresh friend list
        this.__sipHandler.setRefreshPresence(true);
        this.refreshFriends();
        return new String(res);
    }

    public boolean writeContact(String contactXML) {
        // The contacts refresh is requested whether or not the write succeeded.
        boolean res = getConnection().writeContact(contactXML);


        this.refreshContacts();
        return res;
    }

    /**
     * Clears the stop flag and marks initialization unfinished before InitThread runs on a new
     * thread. isInitializationFinished then stays false until setInitializationFinished(true) is
     * called.
     */
    public synchronized void startInit() {
        _isStopped = false;
        log("stopped: " + _isStopped);
        _isInitializationFinished = false;
        InitThread start = new InitThread(this);
        new Thread(start).start();
    }

    /**
     *
     * @param registrationDataStub
     * @return
     */
    public int registerNewUser(IRegistrationData.Stub registrationDataStub) {
        // Returns the status code parsed from the server reply, or -1 when the cast, the request
        // or the parsing throws.
        try {
            RegistrationData registrationData = (RegistrationData) registrationDataStub;
            C2CallConnection con = getConnection(true);
            String res = con.registerNewUser(registrationData.toXml());
            ApiResponseParser apiResponse = new ApiResponseParser(res);
            return apiResponse.getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean isExistingUser(String email) {
        C2CallConnection con = getConnection(true);
        return con.isExistingUser(email);
    }

    public boolean checkEmail(String email) {
        C2CallConnection con = getConnection(true);
        return con.checkEmail(email);
    }

    /**
     * Returns an empty string, not null, while no user is logged in.
     */
    public String getSessionId() {
        return (_user != null) ? _user.getSessionId() : "";
    }

    /**
     * Needs the shared handler to be set; the result is only logged.
     */
    public void sendMessage(int type, String userid, String message) {

        boolean success = __sipHandler.sendMessage(type, getSessionId(), userid, message);
        LOG.d("tmp", "SipListener::sendMessage() - " + userid + " " + message + " " + success);
    }

    public String getForgotPasswordHtml() {
        return _forgotPasswordHtml;
    }

    public String getAddCreditHtml() {
        return _addCreditHtml;
    }

    /**
     * Sets a scale factor of 0.0001 on the parsed amount before announcing it. No event fires when
     * the credits or their amount fail to parse, and any exception is printed along with the raw
     * XML.
     */
    public void refreshUserCredit() {
        String xml = null;
        try {
            C2CallConnection con = getConnection(true);
            xml = con.getUserCreditsXML();
            LOG.d("tmp", "---- Credits: " + xml);
            Credits credits = CreditsConverter.convertToCredits(xml);
            if (credits != null && credits.getMoneyAmount() != null) {
                credits.getMoneyAmount().setScaleFactor(0.0001);
                this.fireEvent(new CreditsUpdateEvent(credits));
            } else {
                LOG.d("error", "SipListener.refreshUserCredit() - credit is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.d("tmp", "---- Bad CreditsXML: " + xml);
        }
    }

    public void refreshMSGHistory() {
        refreshMSGHistory(null);
    }

    /**
     * Same guard as the other refreshes, using the message history flag.
     */
    public void refreshMSGHistory(IThreadFinishedListener listener) {
        if (!this.isDoRefreshMSGHistory() && !_isStopped) {
            new MessageHistoryThread(this, listener).start();
        }

    }

    /**
     * Unlike most refresh methods, this one and refreshCallHistory check neither a busy flag nor
     * the stop flag, so each call starts a thread.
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
     * Without a handler, nothing is sent or recorded and false is returned. With one, the message
     * is recorded as Out even when sending reports failure.
     */
    public boolean sendMessage(String userid, String message) {

        boolean ret = false;
        if (__sipHandler != null) {

            ret = __sipHandler.sendMessage(getSessionId(), userid, message);

            insertMessageForUser(userid, message, MessageEventType.Out);
        }

        return ret;
    }

    /**
     * Each message gets a random UUID and the current time, and is handed on only to listeners
     * through an InsertMessageEvent.
     */
    public void insertMessageForUser(String userid, String messageText, MessageEventType type) {
        String typeStr = type.toString();
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String dateString = df.format(date);
        Message message = new Message(UUID.randomUUID().toString(), type, userid, currentTimeMillis, messageText);


        this.fireEvent(new InsertMessageEvent(message));
    }

    /**
     *
     * @param url
     */
    public void openURL(String url) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFriend(IContact.Stub contactStub) {
        return removeFriend(contactStub, true);
    }

    /**
     * Sends only the contact's user id. On success, listeners get a RemoveFriendEvent carrying
     * refreshFriends and a RemoveFriend analytics event is recorded; on failure nothing fires.
     */
    public boolean removeFriend(IContact.Stub contactStub, boolean refreshFriends) {
        Contact contact = (Contact) contactStub;
        String friendId = contact.getUserId();
        boolean res = getConnection().removeFriend(friendId);

        if (res) {
            this.fireEvent(new RemoveFriendEvent(contact, refreshFriends));
            Flurry.onEvent(FlurryEventType.RemoveFriend);
        }
        return res;
    }

    /**
     *
     * @param contactStub
     * @return
     */
    public boolean removeContact(IContact.Stub contactStub) {
        // Unlike removeFriend, this sends the contact's full XML rather than an id.
        Contact contact = (Contact) contactStub;
        String contactXml = contact.toXml();
        boolean res = getConnection().removeContact(contactXml);
        if (res) {
            this.fireEvent(new RemoveContactEvent(contact));
            Flurry.onEvent(FlurryEventType.RemoveContact);
        }
        return res;
    }

    /**
     *
     * @return
     */
    public String getUserId() {
        return (_user != null) ? _user.getId() : "";
    }

    /**
     * Invoke payment procedure and notify listeners.
     * @param paymentStub
     * @param language
     */
    public void doPayment(IMoneyAmount.Stub paymentStub, String language) {
        MoneyAmount payment = (MoneyAmount) paymentStub;
        try {
            // The scaled amount is cast to int, which drops any fraction. A null or empty URL and
            // a MalformedURLException both lead to the same ErrorEvent; other exceptions
            // propagate.
            String urlString = getConnection().getSaferPayURL(payment.getCurrency().toString(),
                    (int) payment.getScaledAmount(), language);
            if (urlString != null && !urlString.equals("")) {
                this.fireEvent(new PaymentEvent(payment, urlString));
            } else {
                this.fireEvent(new ErrorEvent("Payment error"));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.fireEvent(new ErrorEvent("Payment error"));
        }
    }

    /**
     * Deletes the stored login first. The finally block clears the shared handler and user and
     * stops the periodic threads either way. The handler's count is decremented only when it
     * reports references above zero.
     */
    public void logout() {
        deleteLogin();
        try {
            if (__sipHandler != null && __sipHandler.getReferences() > 0) {
                __sipHandler.decrementReferenceCount();
                __sipHandler = null;
                _user = null;
            }
        } finally {
            __sipHandler = null;
            _user = null;
            stopRunnigThreads();
        }
    }

    /**
     * Uses _connection directly rather than getConnection, so a connection must already exist.
     * Success means only that the server returned a non-null reply.
     */
    public boolean updateUserProfile(IProfile.Stub userProfileStub) {

        Profile userProfile = (Profile) userProfileStub;

        String userXml = userProfile.toXml();

        String result = this._connection.updateUser(userXml);

        return result != null;
    }

    /**
     * Also uses _connection directly and needs an existing connection.
     */
    public boolean setCallmeLinkActive(boolean value) {
        return this._connection.setCallmeLinkActive(value);
    }

    /**
     *
     * @param newPassword
     * @return
     */
    public boolean changePassword(String newPassword) {

        return getConnection().changePassword(newPassword);
    }

    /**
     * Evaluates the session key response and logs the user in.
     *
     * @param sessionRes
     * @param email
     * @param pass
     * @return  0 - Success
     *          1 - Server answered with response code 2
     *          2 - Unknown error
     */
    private synchronized int handleGetSessionKeyResponse(GetSessionKeyResponse sessionRes, String email, String pass) {
        // A null or negative response code leaves ret at 2. Code 2 clears the user and gives 1.
        // Any other code fetches the profile with the given credentials; for example, code 0 with
        // a profile reply gives 0, and code 0 with a null reply gives 2.
        int ret = 2; // fall back on unknown error

        try {
            LOG.d("tmp", "Session key received: " + (sessionRes.sessionKey != null));
            if (sessionRes.responeCode != null && sessionRes.responeCode >= 0) {
                switch (sessionRes.responeCode) {
                    case 2:
                        _user = null;
                        ret = 1;
                        break;
                    default:
                        String userXML = getConnection().loginC2User(email, pass);
                        if (userXML != null) {
                            _user = XmlToProfileConverter.convert(userXML);
                            // The key is stored on both the profile and the connection, so
                            // getSessionId, and through it the SIP handler, uses the same key as
                            // the HTTP requests.
                            _user.setSessionId(sessionRes.sessionKey);
                            _connection.setSessionId(sessionRes.sessionKey);
                            ret = 0;
                        } else {
                            ret = 2;
                        }
                }
            }
        } catch (Exception e) {
            ret = 2;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The email and password are hashed into the key for the session request, while the profile
     * request in the helper receives the plain values. Any failure, including a null response,
     * gives 2. This login leaves the stop flag as it is, and startInit clears it later.
     */
    public synchronized int login(String email, String pass, String clientType) {
        int ret = 2; // fall back on Unknown error

        try {
            // crypt user and password for authentification
            String key = MD5Crypt.cryptUserAuth(email, pass);

            LOG.d("tmp", "Trying to get session key...");
            GetSessionKeyResponse sessionRes = getConnection().getSessionKey(email, key, clientType);

            ret = handleGetSessionKeyResponse(sessionRes, email, pass);
        } catch (Exception e) {
            ret = 2;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A null or empty token returns 3 without any request. The stop flag is cleared before the
     * request, even if this login then fails. A missing email from the manager instance gives 2;
     * otherwise the token is passed where the password goes.
     */
    public synchronized int login(String fbAccessToken) {
        int ret = 2; // fall back on Unknown error
        if (StringExtra.isNullOrEmpty(fbAccessToken)) {
            ret = 3;
        } else {
            try {

                _isStopped = false;
                log("stopped: " + _isStopped);

                LOG.d("tmp", "Trying to get session key...");
                GetSessionKeyResponse sessionRes = getConnection().getSessionKey(fbAccessToken);
                LOG.d("tmp", "Session key received: " + (sessionRes.sessionKey != null));

                if (sessionRes.responeCode != null && sessionRes.responeCode >= 0) {
                    String email = FacebookManager.instance().getEmail();
                    if (email == null) {
                        ret = 2;
                    } else {
                        ret = handleGetSessionKeyResponse(sessionRes, email, fbAccessToken);
                        LOG.d("tmp", "Login: " + ret);
                    }
                }
            } catch (Exception e) {
                ret = 2;
                e.printStackTrace();
            }

        }
        return ret;
    }

    public void retrieveProfile() {
        retrieveProfile(null);
    }

    /**
     * Checks only the profile flag, not the stop flag.
     */
    public void retrieveProfile(IThreadFinishedListener listener) {
        if (!_retrieveProfile) {
            new UserProfileThread(this, listener).start();
        }
    }

    /**
     *
     * @param callIds
     * @return
     */
    public boolean removeCallHistory(List<String> callIds) {
        // A null list gives false without a request. Otherwise an analytics event is recorded
        // first, and any exception gives false; _connection is used directly.
        try {
            if (callIds == null) {
                return false;
            } else {
                Flurry.onEvent(FlurryEventType.RemoveCallHistory);
                return _connection.removeCallHistory(callIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param subscriberId
     * @return
     */
    public boolean removeChatHistory(String subscriberId) {
        // A null or empty id gives false without a request; otherwise this mirrors
        // removeCallHistory.
        try {
            if (StringExtra.isNullOrEmpty(subscriberId)) {
                return false;
            } else {
                Flurry.onEvent(FlurryEventType.RemoveChatHistory);
                return _connection.removeChatHistory(subscriberId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * @return the current user
     */
    public Profile getUser() {
        return _user;
    }

    /**
     * @param user the current user to set
     */
    public void setUser(Profile user) {
        this._user = user;
    }

    /**
     * Save a call forward number
     * @param number
     * @return
     */
    public String saveCallForward(String number) {
        return getConnection().saveForward(number);
    }

    /**
     * Delete call forward number
     * @return
     */
    public String deleteCallForward() {
        return getConnection().deleteForward();
    }

    public void refreshOpenInvites() {
        refreshOpenInvites(null);
    }

    public void refreshOpenInvites(IThreadFinishedListener listener) {
        if (!isRetrieveOpenInvites() && !_isStopped) {
            new OpenInvitesThread(this, listener).start();
        }
    }

    /**
     * Confirm a not confirmed friend and notify listeners.
     * @param inviteStub
     */
    public void confirmInvite(IOpenInvite.Stub inviteStub) {
        // Sends the single id as a one-element array. The event fires without checking any server
        // result, and rejectInvite below does the same.
        OpenInvite invite = (OpenInvite) inviteStub;
        getConnection().confirmFriendsArray(new String[]{invite.getId()});
        this.fireEvent(new HandleInviteEvent(HandleInviteEvent.ActionType.Confirm, invite));
    }

    /**
     * Reject a not confirmed friend and notify listeners.
     * @param inviteStub
     */
    public void rejectInvite(IOpenInvite.Stub inviteStub) {
        OpenInvite invite = (OpenInvite) inviteStub;
        getConnection().removeFriendsArray(new String[]{invite.getId()});
        this.fireEvent(new HandleInviteEvent(HandleInviteEvent.ActionType.Reject, invite));
    }

    public boolean commitAddresses(String addressBookXML) {
        return getConnection().commitAddresses(addressBookXML);
    }

    /**
     *
     * @param provider
     * @return
     */
    protected String[] getDomains(Element provider) {
        // getElementsByTagName searches every descendant, so domain elements at any depth are
        // collected in document order. With none found, the result is an empty array.
        String domainArray[] = null;
        NodeList nl = provider.getElementsByTagName("domain");
        if (nl != null) {
            domainArray = new String[nl.getLength()];
            for (int i = 0; i < nl.getLength(); i++) {
                Element domain = (Element) nl.item(i);
                domainArray[i] = XmlExtra.getElementText(domain);
            }
            return domainArray;
        }
        return domainArray;
    }

    /**
     *
     * @return
     */
    public TreeMap<String, String[]> getProviderHashMap() {
        // Returns the map itself, so changes made by callers show up here; getImportList below
        // does the same.
        return this._providerHashMap;
    }

    /**
     *
     * @param provider
     * @return
     */
    public String[] getDomainsForProvider(String provider) {
        return this._providerHashMap.get(provider);
    }

    /**
     *
     * @return
     */
    public TreeMap<String, C2CContact> getImportList() {
        return this._currentImportMap;
    }

    /**
     *
     * @param email
     * @return
     */
    public C2CContact getImportContact(String email) {
        return this._currentImportMap.get(email);
    }

    /**
     *
     * @param contacts
     */
    public void importContacts(String contacts[]) {
        // Each id is looked up in the import map; an id that is not in it leaves a null entry in
        // the array sent to the server.
        C2CContact contactsList[] = new C2CContact[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            contactsList[i] = this.getImportContact(contacts[i]);
        }
        getConnection().importContacts(contactsList);
    }

    public void importAllContacts() {
        // Collects every key of the import map in the TreeMap's sorted order and imports them all;
        // an empty map sends an empty array.
        Iterator it = _currentImportMap.entrySet().iterator();
        String contactsList[] = new String[_currentImportMap.size()];
        int i = 0;
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            String email = en.getKey() + "";
            contactsList[i] = email;
            i++;
        }
        this.importContacts(contactsList);
    }

    /**
     *
     * @param contact
     */
    public void inviteContact(Contact contact) {
        // The contact id serves as the key into the import map.
        inviteContacts(new String[]{contact.getContactId()});
    }

    /**
     *
     * @param contacts
     */
    public void inviteContacts(String contacts[]) {
        C2CContact contactsList[] = new C2CContact[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            contactsList[i] = this.getImportContact(contacts[i]);
        }

        getConnection().inviteContacts(contactsList);
    }

    public void inviteAllContacts() {
        // Same collection as importAllContacts, passed to inviteContacts instead.
        Iterator it = _currentImportMap.entrySet().iterator();
        String contactsList[] = new String[_currentImportMap.size()];
        int i = 0;
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            String email = en.getKey() + "";
            contactsList[i] = email;
            i++;
        }
        this.inviteContacts(contactsList);
    }

    /**
     * 
     * @param email
     * @param pass
     */
    public void saveLogin(String email, String pass) {

        // Writes the email and password as a properties file and only prints I/O errors. It then
        // calls loadLogin, whose result is not kept.
        Properties login = new Properties();
        login.setProperty("Email", email);
        login.setProperty("Password", pass);

        File dir = new File("/c2call");
        dir.mkdirs();
        File loginData = new File("/c2call/settings.c2c");
        FileOutputStream out = null;
        try {
            loginData.createNewFile();
            // Clearing read for everyone and then granting it to the owner only leaves the file
            // owner-readable; the two write calls do the same for writing.
            loginData.setReadable(false, false);
            loginData.setReadable(true, true);
            loginData.setWritable(false, false);
            loginData.setWritable(true, true);
            out = new FileOutputStream(loginData);
            login.store(out, "Login data");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        loadLogin();
    }

    /**
     *
     * @return the stored login data, or null if it cannot be read
     */
    public Properties loadLogin() {
        // Returns null when the file is missing or cannot be read; a failure while closing is
        // ignored.
        Properties login = null;
        FileInputStream in = null;
        try {
            login = new Properties();
            in = new FileInputStream("/c2call/settings.c2c");
            login.load(in);
        } catch (IOException e) {
            login = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return login;
    }

    public void deleteLogin() {
        File login = new File("/c2call/settings.c2c");
        // The result of delete is not checked.
        if (login.exists()) {
            login.delete();
        }
    }

    /**
     *
     * @param number
     * @param currencyCode
     * @param vat
     * @return
     */
    public MoneyAmount getPriceOfNumber(String number, String currencyCode, boolean vat) {
        // The number is converted to E.164 form before the price request.
        number = PhoneNumberConverter.instanceE164().convert(number);

        String xml = getConnection().getPriceInfoXML(number, currencyCode, Boolean.toString(vat));
        return PriceInfoConverter.convertToMoneyAmount(xml, currencyCode);
    }

    /**
     *
     * @param number
     * @param currencyCode
     * @param isVat
     * @param timeUnitString
     * @return
     */
    public String getPriceOfNumberString(String number, String currencyCode, boolean isVat, String timeUnitString) {
        // An unknown currency code falls back to Dollar. A found price is formatted with the
        // pattern #0.0000, followed by " / " and the given unit text; a missing price gives null.
        String res = null;
        Currency currency = Currency.create(currencyCode);
        if (currency == Currency.None) {
            currency = Currency.Dollar;
        }

        MoneyAmount moneyAmount = getPriceOfNumber(number, currency.toString(), isVat);

        if (moneyAmount == null) {
            res = null;
        } else {
            res = moneyAmount.toCompactString("#0.0000");
            res += " / " + timeUnitString;
        }

        return res;
    }

    /**
     *
     * @return
     */
    public String getUserPhoneCode() {
        // Defaults to +49 when there is no user or the country table is empty. USA and Canada are
        // merged into the single name USA/Canada before matching. The first code whose country
        // matches wins, in HashMap order, and +49 remains when none matches.
        if (this._user == null || this._countryCodeMap == null || this._countryCodeMap.isEmpty()) {
            return "+49";
        }
        String userCountry = _user.getAddress().country;
        if (userCountry.equals("USA") || userCountry.equals("Canada")) {
            userCountry = "USA/Canada";
        }
        Iterator it = _countryCodeMap.entrySet().iterator();
        String countryCode = "+49";
        while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            String code = en.getKey() + "";
            String country = en.getValue() + "";
            if (country.equals(userCountry)) {
                countryCode = code;
                break;
            }
        }
        return countryCode;
    }

    /**
     * @return the _locks
     */
    public Locks getLocks() {
        return _locks;
    }

    /**
     * 
     * @param _connection
     */
    public void setConnection(C2CallConnection _connection) {
        // Replaces the connection that the login and server methods use.
        this._connection = _connection;
    }

    /**
     *
     * @return
     */
    public C2CallConnection getConnection() {
        return getConnection(true);
    }

    /**
     * Creates a connection on the static URL, without a session id, when none exists, so the
     * result is never null.
     */
    public C2CallConnection getConnection(boolean createIfNull) {
        if (_connection == null) {
            _connection = new C2CallConnection(__c2callURL);
        }
        return _connection;
    }

    /**
     * @param _retrieveFriendList the _retrieveFriendList to set
     */
    public void setRetrieveFriendList(boolean _retrieveFriendList) {
        this._retrieveFriendList = _retrieveFriendList;
    }

    /**
     * @return the _retrieveFriendList
     */
    public boolean isRetrieveFriendList() {
        return _retrieveFriendList;
    }

    /**
     * @param _retrieveContactList the _retrieveContactList to set
     */
    public void setRetrieveContactList(boolean _retrieveContactList) {
        this._retrieveContactList = _retrieveContactList;
    }

    /**
     * @return the _retrieveContactList
     */
    public boolean isRetrieveContactList() {
        return _retrieveContactList;
    }

    /**
     * @param _retrieveFriendsNotConfirmed the _retrieveOpenInvites to set
     */
    public void setRetrieveOpenInvites(boolean _retrieveFriendsNotConfirmed) {
        this._retrieveOpenInvites = _retrieveFriendsNotConfirmed;
    }

    /**
     * @return the _retrieveOpenInvites
     */
    public boolean isRetrieveOpenInvites() {
        return _retrieveOpenInvites;
    }

    /**
     * @param _retrieveProfile the _retrieveProfile to set
     */
    void setRetrieveProfile(boolean _retrieveProfile) {
        // Package-private, as is the getter below.
        this._retrieveProfile = _retrieveProfile;
    }

    /**
     * @return the _retrieveProfile
     */
    boolean isRetrieveProfile() {
        return _retrieveProfile;
    }

    /**
     * @param _doRefreshMSGHistory the _doRefreshMSGHistory to set
     */
    public void setDoRefreshMSGHistory(boolean _doRefreshMSGHistory) {
        this._doRefreshMSGHistory = _doRefreshMSGHistory;
    }

    /**
     * @return the _doRefreshMSGHistory
     */
    public boolean isDoRefreshMSGHistory() {
        return _doRefreshMSGHistory;
    }

    /**
     * @param doRefreshRelationEvents
     */
    public void setDoRefreshRelationEvents(boolean doRefreshRelationEvents) {
        this._isRefreshRelationEvents = doRefreshRelationEvents;
    }

    public boolean isRefreshRelationEvents() {
        return _isRefreshRelationEvents;
    }

    public boolean isStopped() {
        return _isStopped;
    }
    /**
     * Starts true; startInit clears it, and only setInitializationFinished sets it again.
     */
    private boolean _isInitializationFinished = true;

    public boolean isInitializationFinished() {
        return _isInitializationFinished;
    }

    public void setInitializationFinished(boolean value) {
        this._isInitializationFinished = value;
    }

    /**
     * Writes under the SipListener tag.
     */
    private void log(String msg) {
        LOG.d("SipListener", msg);
    }
}
