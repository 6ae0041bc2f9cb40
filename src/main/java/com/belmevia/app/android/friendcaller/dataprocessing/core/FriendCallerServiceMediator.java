/*
 * Keeps one shared mediator that starts, binds, stops and unbinds FriendCallerService and forwards
 * app requests to its remote interface. setContext must run before startService or stopService,
 * which throw without a context; it also builds a C2CallEventListener with a fresh set of item
 * providers. bindService creates a connection whose callbacks set or clear _service. On connect,
 * the mediator registers a remote listener that hands each event to the C2CallEventListener, then
 * tells every registered IServiceListener. Most forwarding methods skip the call when _service is
 * null and swallow RemoteException, returning a default such as false, null or -1. The login
 * methods retry while the service reports a sending failure, up to a time limit.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.calls.CallHistoryProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners.C2CallEventListener;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditsProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.finishedinitialization.FinishedInitializationProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.messages.MessagesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallbarProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.callin.CallInProvider;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerService;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.video.NativeRtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.RtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * - Methods in this class call the FriendCallerService.
 * - bindService(), stopService(), this static object, and other service lifecycle stuff is done
 *   in this class.
 */

public class FriendCallerServiceMediator {

    /**
     * Single shared value stored for every listener key: only the keys matter, so the map works as
     * a set of listeners.
     */
    private static Object       __dummyObject   = new Object();
    /**
     * Remote interface, assigned in onServiceConnected and set to null in onServiceDisconnected;
     * while it is null, the forwarding methods return their defaults without calling anything.
     */
    private IFriendCallerService _service;
    private ServiceConnection   _serviceConnection;
    /**
     * Set true in onConnected and false by onDisconnected, stopService and invalidateConnection;
     * bindService returns early while it is true.
     */
    private boolean             _isConnected    = false;
    /**
     * Weak keys let a listener that nothing else references be garbage-collected and drop out of
     * the map without a remove call.
     */
    private final Map<IServiceListener, Object> _serviceListeners = Collections
                                                .synchronizedMap(new WeakHashMap<IServiceListener, Object>());
    private Context _context;
    /**
     * Replaced on every setContext, together with all its item providers.
     */
    private C2CallEventListener _eventListener;
    /**
     * Written by both login methods and cleared by setContext, logout and stopService.
     */
    private boolean _wasLoginSuccessful = false;

    /**
     * Created eagerly at class load, so instance() never returns null unless code outside this
     * class changes it.
     */
    private static FriendCallerServiceMediator __instance = new FriendCallerServiceMediator();

    private static void __log(String msg) {
        Ln.d(FriendCallerServiceMediator.class.getName(), msg);
    }

    public static FriendCallerServiceMediator instance() {
        return instance(false);
    }

    /**
     * With recreate true, the shared instance is replaced by a fresh one with no context, service,
     * listener or binding. Anyone still holding the old reference keeps using it, and the old
     * binding is not touched here.
     */
    public static FriendCallerServiceMediator instance(boolean recreate) {
        if (recreate) {
            __instance = new FriendCallerServiceMediator();
        }
        return __instance;
    }

    public FriendCallerServiceMediator() {
        Ln.d("fc_service", "FriendCallerServiceMediator.init()");
    }

    /**
     * Starting (rather than only binding) keeps the service running after the last client unbinds,
     * until stopService is called.
     */
    public synchronized void startService() {
        if (_context == null)
            throw new IllegalArgumentException();

        Intent svc = new Intent(_context, FriendCallerService.class);
        _context.startService(svc);
    }

    /**
     * Throws IllegalArgumentException before doing anything if setContext has not supplied a
     * context.
     */
    public synchronized void stopService() {
        Ln.d("fc_service", "FriendCallerServiceMediator.stopService()");
        if (_context == null)
            throw new IllegalArgumentException();

        // Logout runs first, while the service is still bound. The finally block tears down even
        // if logout throws. Inside it, a step that throws skips every later step, so the unbind,
        // which throws when nothing is bound, runs last.
        try {
            logout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // The flags are reset first, so they are cleared even if stopping, clearing or
                // unbinding throws later in this block.
                _isConnected = false;
                _wasLoginSuccessful = false;
                Intent svc = new Intent(_context, FriendCallerService.class);
                _context.stopService(svc);
                clearItemProviders();
                GlobalLocks.instance().reset();
                _context.unbindService(_serviceConnection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean wasLoginSuccessful() {
        return _wasLoginSuccessful;
    }

    /**
     * Each call resets the login flag and discards the previous event listener and its providers,
     * so data held by the old providers is no longer reachable through getEventListener.
     */
    public synchronized void setContext(Context context) {
        this._context = context;
        _wasLoginSuccessful = false;
        initEventListener();
    }

    public synchronized Context getContext() {
        return _context;
    }

    /**
     * With a null context this returns false and does nothing. When not connected, any earlier
     * connection is unbound first (its exception, such as the one for a connection that is not
     * bound, is only printed). A new connection object is then bound. The value from
     * Context.bindService only says the request was accepted; the actual interface arrives later
     * in onServiceConnected.
     */
    public synchronized boolean bindService() {

        boolean result = false;
                Ln.d("fc_service", "FriendCallerServiceMediator.bindService() - %s / %b", _context, _isConnected);

        if (_context != null) {
            if (_isConnected) {
                result = true;
            }
            else {
                if (_serviceConnection != null) {
                    try {
                        _context.unbindService(_serviceConnection);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                _serviceConnection = new FriendCallerServiceConnection();
                Intent svc = new Intent(_context, FriendCallerService.class);
                result = _context.bindService(svc, _serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Returns true if binding was successful
        return result;
    }

    /**
     * onDisconnected is called here because Android does not deliver onServiceDisconnected for an
     * explicit unbind. If unbindService throws, for example because nothing is bound, listeners
     * are not told and the result stays false.
     */
    public synchronized boolean unbindService() {
        boolean result = false;

        if (_context != null && _serviceConnection != null) {

            try {
                _context.unbindService(_serviceConnection);
                onDisconnected();
                result = true;

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Adding the same listener twice leaves a single entry, so it is notified once per event.
     */
    public synchronized void addConnectionListener(IServiceListener listener) {
             _serviceListeners.put(listener, __dummyObject);
        __log("addConnectionListener() - " + _serviceListeners.size());
    }

    public synchronized boolean removeConnectionListener(IServiceListener listener) {
        boolean result = false;
        if (_serviceListeners.containsKey(listener)) {
            _serviceListeners.remove(listener);
            result = true;
        }

        return result;
    }

    /**
     * Null keys, which WeakHashMap allows, are skipped. Listeners run on the caller's thread; for
     * connection callbacks this is the main thread, where Android delivers ServiceConnection
     * events.
     */
    private synchronized void fireConnectedEvent(boolean connected) {
        for (IServiceListener curListener : _serviceListeners.keySet()) {
            if (curListener != null) {
                if (connected)
                    curListener.onConnected();
                else
                    curListener.onDisconnected();
            }
        }
    }

    /**
     * A new listener stub is registered with the service on each connect. If registration throws
     * RemoteException, the error is printed and listeners are still told the service is connected.
     */
    private void onConnected() {
        Ln.d("fc_service", "FriendCallerServiceMediator.onConnected()");

        this._isConnected = true;

        try {
            _service.addEventListener(new IFriendCallerEventListener.Stub() {
                @Override
                public void onEvent(IC2CallEvent event) throws RemoteException {
                    // The cast requires the binder behind the event to be a local
                    // IC2CallEvent.Stub instance, which holds only when the event object lives in
                    // this process.
                    IC2CallEvent.Stub __event = (IC2CallEvent.Stub) event.asBinder();
                    _eventListener.onEvent(__event);
                }
            });
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        fireConnectedEvent(_isConnected);
    }

    /**
     * Only the flag and the listeners are updated here; _service is cleared separately by the
     * connection callback.
     */
    private void onDisconnected() {
        Ln.d("fc_service", "*********** ---------- FriendCallerServiceMediator.onDisconnected() ------------- ************");
        _isConnected = false;
        fireConnectedEvent(_isConnected);
    }

    /**
     * Scans every running service that ActivityManager reports (Integer.MAX_VALUE means no limit
     * on the list) and compares class names. It uses the context passed in, not the stored one.
     */
    public boolean isServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FriendCallerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public boolean isConnected() {
        return _isConnected;
    }
    /**
     * Clears only the flag, so the next bindService unbinds and binds again instead of returning
     * early; no disconnect event is sent and _service is left as it is.
     */
    public void invalidateConnection(){
        Ln.d("fc_service", "FriendCallerServiceMediator.invalidateConnection()");
        _isConnected = false;
    }
    public C2CallEventListener getEventListener() {
        return _eventListener;
    }

    private void initEventListener() {
        _eventListener = new C2CallEventListener(_context);
        
        initItemProviders();
    
    }
    /**
     * Called only right after _eventListener has been assigned from a constructor, which cannot
     * yield null, so the else branch is the one taken. Each call attaches one new instance of each
     * of the ten provider types.
     */
    private void initItemProviders(){
        if(_eventListener == null){
            assert(false);
        }else{

            CallHistoryProvider callHistoryProvider = new CallHistoryProvider();
            MessagesProvider messagesProvider = new MessagesProvider();
            ProfileProvider profileProvider = new ProfileProvider();
            CallbarProvider callbarProvider = new CallbarProvider();
            CallInProvider callInProvider = new CallInProvider();
            OpenInvitesProvider openInvitesProvider = new OpenInvitesProvider();
            CreditsProvider creditsProvider = new CreditsProvider();
            OnlineStatusProvider onlineStatusProvider = new OnlineStatusProvider();
            FinishedInitializationProvider finishedInitializationProvider = new FinishedInitializationProvider();
            GroupCallProvider groupCallProvider = new GroupCallProvider();
            
            _eventListener.setCallHistoryProvider(callHistoryProvider);
            _eventListener.setMessagesProvider(messagesProvider);
            _eventListener.setUserProfileProvider(profileProvider);
            _eventListener.setCallProvider(callbarProvider);
            _eventListener.setIncomingCallProvider(callInProvider);
            _eventListener.setOpenInvitesProvider(openInvitesProvider);
            _eventListener.setCreditsUpdateProvider(creditsProvider);
            _eventListener.setStatusChangeProvider(onlineStatusProvider);
            _eventListener.setFinishedInitializationProvider(finishedInitializationProvider);
            _eventListener.setGroupCallProvider(groupCallProvider);
            
            Ln.d("fc_tmp", "initItemProviders() - done.");
        }
        
    }
    /**
     * Only the call history, messages and open invites are cleared, and the incoming-call data is
     * reset. Profile, credits, status and the other providers keep their data. Everything sits in
     * one try, so an exception stops the remaining steps; this includes the NullPointerException
     * raised when setContext never created a listener.
     */
    private void clearItemProviders(){
        try{
            if(_eventListener.getCallHistoryProvider() != null){
                _eventListener.getCallHistoryProvider().clear();
            }
            if(_eventListener.getMessagesProvider() != null){
                _eventListener.getMessagesProvider().clear();
            }
            if(_eventListener.getOpenInvitesProvider() != null){
                _eventListener.getOpenInvitesProvider().clear();
            }
            if(_eventListener.getIncomingCallProvider() != null){
                _eventListener.getIncomingCallProvider().setData(null, false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    /*
     * @return false - no sip connection
     *          true - have sip connection
     */
    public boolean hardCheckSipConnection() {
        boolean result = false;

        try {
            // Registers with the default interval and isPushCall false; the boolean from register
            // is the answer, and any exception gives false.
            result = register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports online only when the status provider holds ConnectivityStatus.Online and the shared
     * instance, which may differ from this one after instance(true), is connected.
     */
    public boolean isOnline() {

        OnlineStatusProvider statusProvider = Providers.getOnlineStatusProvider();

        return statusProvider != null && statusProvider.getData() != null
        && statusProvider.getData() == ConnectivityStatus.Online && instance() != null
        && instance().isConnected();

    }

    /**
     * Reads through the shared instance. It returns false as soon as the listener, the call
     * provider or its data is missing, and otherwise asks the provider.
     */
    public boolean isCallRunning() {
        return (__instance.getEventListener() != null
                && __instance.getEventListener().getCallProvider() != null
                && __instance.getEventListener().getCallProvider().getData() != null)
                ? instance().getEventListener().getCallProvider().isCallRunning() : false;
    }

    public void stopRunningThreads() {

        try {
            if (_service != null) {
                _service.stopRunningThreads();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults to a 15 second retry window with full initialization.
     */
    public int login(String email, String password) {
         return login(email, password, 15, false);
    }

    /**
     * Providers are cleared first, so data from an earlier session is not mixed with the new
     * login. With a zero or negative trial duration, the loop never runs and 0 is returned without
     * calling the service. A RemoteException ends all retries and returns the sending-failure
     * code.
     */
    public int login(String email, String password, long trialDurationInSeconds, boolean useMinimalInitialization) {
        try {
            int result = 0;

            clearItemProviders();
            
            long start = System.currentTimeMillis();
            long timeout = trialDurationInSeconds  * 1000;
            long sleep = 500;
            
            while (System.currentTimeMillis() - start < timeout) {
                // A missing service counts as a sending failure, so a login issued before
                // onServiceConnected keeps retrying and can succeed once the binding completes.
                if (_service == null) {
                    result = FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
                }
                else if (useMinimalInitialization) {
                    result = _service.login(email, password, useMinimalInitialization);
                }
                else {
                    result = _service.login(email, password, false);
                }

                _wasLoginSuccessful = result == FriendCallerService.LOGIN_SUCCESS;
                
                // Success or any other error code, such as bad credentials, ends the loop at once;
                // only the sending failure is retried.
                if(_wasLoginSuccessful || result != FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED)
                    break;
                
                // The wait doubles and is capped by the time left. Worked example with 15 s and
                // instant calls: attempts at 0, 0.5, 1.5, 3.5 and 7.5 s. The fifth wait is cut
                // from 8 s to the remaining 7.5 s, and the loop then exits at 15 s without a sixth
                // try.
                try {
                    Thread.sleep(sleep);
                    long remaining = timeout - (System.currentTimeMillis() - start);
                    sleep = Math.min(remaining, sleep * 2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        _wasLoginSuccessful = false;
        return FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
    }

    public int login(String fbAccessToken) {
        return login(fbAccessToken, 15, false);
    }

    /**
     * Unlike the email login, this neither clears providers nor sleeps between tries. It retries
     * as fast as the service answers while the sending failure persists, and checks the time limit
     * before each attempt. A zero or negative limit returns 0 without a call.
     */
    public int login(String fbAccessToken, long trialDurationInSeconds, boolean useMinimalInitialization) {
        try {

            int result = 0;

            long start = System.currentTimeMillis();
            long timeout = trialDurationInSeconds  * 1000;

            do {
                if(System.currentTimeMillis() - start >= timeout)
                    break;
                
                result = _service != null ? _service.fbLogin(fbAccessToken, useMinimalInitialization) : FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
                _wasLoginSuccessful = result == FriendCallerService.LOGIN_SUCCESS;
            } while (!_wasLoginSuccessful && result == FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED);

            return result;
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        _wasLoginSuccessful = false;

        return FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
    }

    /**
     * The early return still runs the finally block, so the login flag and providers are cleared
     * even when no service is bound or the remote logout throws.
     */
    public void logout() {
        try {
            if (_service == null)
                return;
            else
                _service.logout();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            _wasLoginSuccessful = false;
            clearItemProviders();
        }
    }

    public void renewSession() {
        try {

            if (_service != null)
                _service.renewSession();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.isInitialized();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The token is saved in GlobalPrefs under key_c2dm_last_registered_regid only after the
     * service accepts the registration.
     */
    public boolean registerAps(int type, int service, String deviceToken) {
        boolean result = false;
        try {
            if (_service == null) {
                result = false;
            }
            else {
                result = _service.registerAps(type, service, deviceToken);

                if (result) {
                    Ln.d("fc_c2dm", "C2DM - - - Last registered id: %s", deviceToken);
                    GlobalPrefs.instance().putString("key_c2dm_last_registered_regid",
                                    deviceToken);
                }

            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean unregisterAps(String deviceToken) {

        boolean result = false;

        try {

            if (_service != null) {
                result = _service.unregisterAps(deviceToken);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void refreshCallHistory() {
        try {

            if (_service != null) {
                _service.refreshCallHistory();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void refreshContacts() {

        try {

            if (_service != null) {
                _service.refreshContacts();
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    public void refreshFriends() {
        try {

            // The friends lock is reset before the request, even without a service, so
            // waitForFriends waits until the lock becomes true again.
            GlobalLocks.instance().getFriendsLock().setValue(false);

            if (_service != null) {
                _service.refreshFriends();
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    public boolean waitForFriends(long msTimeout) {
        return GlobalLocks.instance().getFriendsLock().waitUntilTrue(msTimeout);
    }

    public void refreshMSGHistory() {

        try {

            if (_service != null) {

                _service.refreshMSGHistory();
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }

    }

    public void refreshOpenInvites() {

        try {

            if (_service != null) {
                _service.refreshOpenInvites();
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    public void refreshUserCredit() {
        try {

            if (_service != null) {
                _service.refreshUserCredit();
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }
    }
    

    public void refreshRelationEvents() {
        try {
            if (_service != null) {
                _service.refreshRelationEvents();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean updateRelationEvents(String xml) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.updateRelationEvents(xml);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void invite(String to, boolean useVideo, boolean isGroup) {
        try {

            // A new call is not started while the call provider reports one running.
            if (_service != null && !isCallRunning()) {

                if (useVideo) {
                    // The event records the requested video flag before it is reduced by device
                    // availability.
                    Flurry.onEvent(FlurryEventType.VideoCallInitite);
                }

                // The group flag is only sent together with video. Example: isGroup true and
                // useVideo true on a device without video gives false for both.
                useVideo &= VideoManager.isVideoAvailable();
                _service.invite(to, useVideo, isGroup & useVideo);
            }
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }

    }

    public void hangup() {

        // The video handlers are cleared on the caller's thread. The remote hangup runs on a new
        // thread so the caller does not wait on the IPC call. The thread uses the service read
        // at this check.
        final IFriendCallerService service = _service;
        if (service != null) {
            
            RtpVideoHandler.clearRunningInstance();
            NativeRtpVideoHandler.clearRunningInstance();
            
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        service.hangup();
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }

            }).start();
        }
    }

    public boolean removeContact(IContactData.Stub contact) {
       return removeContact(contact, true);
    }
    
    public boolean removeContact(IContactData.Stub contact, boolean refresh) {
        boolean result = false;

        try {
            // A null contact returns false without a remote call. Stub.asInterface on a local stub
            // returns the stub itself, so the object passes through unchanged.
            if (_service != null && contact != null) {
                result = _service.removeContact(IContactData.Stub.asInterface(contact), refresh);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean removeFriend(IContactData.Stub contact) {
        return removeFriend(contact, true);
    }
    
    public boolean removeFriend(IContactData.Stub contact, boolean refreshFriends) {
        boolean result = false;

        try {
            if (_service != null && contact != null) {
                result = _service
                                .removeFriend(IContactData.Stub.asInterface(contact), refreshFriends);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;

    }

    public boolean commitAddresses(String addresses) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.commitAddresses(addresses);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public ICallMeLink.Stub getCallmeLink() {
        ICallMeLink.Stub result = null;

        try {
            if (_service != null) {
                // The returned interface is unwrapped to its binder and cast to the local Stub
                // type, which requires the object to come from this process.
                result = (ICallMeLink.Stub) _service.getCallmeLink().asBinder();
            }

        }
        catch (RemoteException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public String getSessionId() {
        String result = null;

        try {
            if (_service != null) {
                result = _service.getSessionId();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getSessionCookie() {
        String result = null;

        try {
            if (_service != null) {
                result = _service.getSessionCookie();
            }

        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void confirmInvite(IOpenInvite.Stub invite) {

        try {
            if (_service != null) {
                _service.confirmInvite(IOpenInvite.Stub.asInterface(invite));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void rejectInvite(IOpenInvite.Stub invite) {
        try {

            if (_service != null) {
                _service.rejectInvite(IOpenInvite.Stub.asInterface(invite));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public boolean changePassword(String password) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.changePassword(password);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getPassword() {
        String result = null;

        try {
            if (_service != null) {
                result = _service.getPassword();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getEmail() {
        String result = null;

        try {
            if (_service != null) {
                result = _service.getEmail();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getPriceOfNumberXml(String number, Currency currency, boolean isVat, boolean isSms) {
        String result = null;

        try {

            if (_service != null) {
                
                // A null currency is sent as USD. The analytics event is logged only when a
                // service is bound, before the remote call.
                String currencyString = (currency != null) ? currency.toString() : "USD";
                Flurry.onEvent(FlurryEventType.ShowPriceInfo);
                
                result = _service.getPriceOfNumberXml(number, currencyString, isVat, isSms);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getPriceOfNumberString(String number, Currency currency, boolean isVat,
                    String timeUnitString) {
        return getPriceOfNumberString(number, currency, isVat, timeUnitString, false);
    }
    
    public String getPriceOfNumberString(String number, Currency currency, boolean isVat,
                    String timeUnitString, boolean isSms) {

        try {
            String result = null;

            if (_service == null) {
                result = null;
            }
            else {
                // Same currency default and analytics event as getPriceOfNumberXml; without a
                // service null is returned.
                String currencyString = (currency != null) ? currency.toString() : "USD";
                Flurry.onEvent(FlurryEventType.ShowPriceInfo);
                
                result = _service.getPriceOfNumberString(number, currencyString, isVat,
                                timeUnitString, isSms);
            }
            return result;
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean sendPasswordEmail(String email) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.sendPasswordEmail(email);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean redeemVoucher(String voucherCode) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.redeemVoucher(voucherCode);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean inviteFriend(IInvitation.Stub invitation, boolean registerAfterwards) {
        boolean result = false;

        try {

            if (_service == null)
                result = false;
            else {
                result = _service.inviteFriend(IInvitation.Stub.asInterface(invitation));

                // The registration goes through the shared instance and its result is ignored; the
                // method returns only the invite result.
                if (registerAfterwards)
                    instance().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean writeContact(String contactXML) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.writeContact(contactXML);
            }

        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean sendMessage(String userId, String message) {
        return sendMessage(userId, message, false, null, true);
    }
    
    /**
     * Each non-null recipient becomes one task on a pool of 8 threads, sending with isVerifySms
     * false and no call id. True means only that the wait of up to 20 seconds ended without
     * interruption, not that every send finished or succeeded. The workers call the unsynchronized
     * sendMessage, so they do not wait on the lock this method holds.
     */
    public synchronized boolean sendMessages(final String[] userids, final String message, final boolean fireInsertEvent) {
        boolean result = false;
        
        if (userids != null) {
            
            ExecutorService exe = Executors.newFixedThreadPool(8);
            
            for(final String cur  : userids) {
                if(cur != null) {
                    exe.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(cur, message, false, null, fireInsertEvent);
                        }
                    });
                }
            }
            
            exe.shutdown();
            try {
                exe.awaitTermination(20, TimeUnit.SECONDS);
                result = true;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    public synchronized boolean sendMessages(final Message[] messages, final boolean fireInsertEvent) {
        return sendMessages(messages, null, fireInsertEvent);
    }
    
    /**
     * Each message's event id is passed as the call id, and the same multiMessageText goes with
     * every message. The pool size, wait and meaning of the result match the recipient-array
     * version.
     */
    public synchronized boolean sendMessages(final Message[] messages, final String multiMessageText, final boolean fireInsertEvent) {
        boolean result = false;
        
        if (messages != null) {
            
            ExecutorService exe = Executors.newFixedThreadPool(8);
            
            for(final Message cur  : messages) {
                if(cur != null) {
                    exe.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(cur.getUserid(), cur.getContent(), false, cur.getEventId(), multiMessageText, fireInsertEvent);
                        }
                    });
                }
            }
            
            exe.shutdown();
            try {
                exe.awaitTermination(20, TimeUnit.SECONDS);
                result = true;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    public boolean sendMessage(String userId, String message, boolean isVerifySms, String callid, boolean fireInsertEvent) {
        return sendMessage(userId, message, isVerifySms, callid, null, fireInsertEvent);
    }
    
    /**
     * A phone-number recipient needs SMS enabled in the profile unless this is a verification SMS.
     * Example: a phone number with SMS unavailable and isVerifySms false logs an error and returns
     * false without calling the service.
     */
    public boolean sendMessage(String userId, String message, boolean isVerifySms, String callid, String multiMessageText, boolean fireInsertEvent) {
        boolean result = false;

        try {
            if (_service == null) {
                result = false;
            }
            else if (StringExtra.isPhonenumber(userId) && !ProfileHandler.instance()
                            .isSmsAvailable() && !isVerifySms) {
                Ln.d("fc_error",
                                "* * * Error: FriendCallerServiceMediator - Trying to send SMS, but SMS is not available fo this profile. (%s)",
                                userId);
                result = false;
            }
            else {
                Ln.d("fc_tmp", "FriendCallerServiceMediator::sendMessage - %s", message);
                result = _service.sendMessage(userId, message, isVerifySms, callid, multiMessageText, fireInsertEvent);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean sendReadReport(String receiver, String messageId) {
        boolean result = false;

        try {
            if (_service != null) {
                Ln.d("fc_tmp", "FriendCallerServiceMediator::sendReadReport: %s / %s", receiver,
                                messageId);
                result = _service.sendReadReport(receiver, messageId);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false only when no service is bound; the remote call itself gives no result.
     */
    public boolean doPayment(IMoneyAmount.Stub payment, String language) {

        try {
            if (_service == null)
                return false;
            else
                _service.doPayment(IMoneyAmount.Stub.asInterface(payment), language);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean setCallmeLinkActive(boolean value) {

        boolean result = false;

        try {
            if (_service != null) {
                result = _service.setCallmeLinkActive(value);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;

    }

    public boolean updateUserProfile(IProfile.Stub profile) {
        boolean result = false;

        try {
            if (_service != null) {
                // The analytics event is logged before the update, whatever its outcome.
                Flurry.onEvent(FlurryEventType.UpdateUserProfile);
                result = _service.updateUserProfile(IProfile.Stub.asInterface(profile));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void retrieveProfile() {

        try {
            if (_service != null) {
                _service.retrieveProfile();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public String saveCallForward(String number) {
        String result = null;

        try {
            if (_service != null) {
                result = _service.saveCallForward(number);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String deleteCallForward() {
        String result = null;

        try {
            if (_service != null) {
                result = _service.deleteCallForward();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int registerNewUser(IRegistrationData.Stub registrationData) {

        // -1 stands for no result, both when no service is bound and when the call throws.
        int result = -1;
        try {
            if (_service != null) {
                result = _service.registerNewUser(IRegistrationData.Stub.asInterface(registrationData));
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean sendPushMessage(int type, String receiverId, String message) {

        boolean result = false;
        try {
            // Without a bound service the result stays false.
            if (_service != null) {
                result = _service.sendPushMessage(type, receiverId, message);
            }

        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean removeCallHistory(List<String> callIds) {
        boolean result = false;

        // A null or empty list counts as done without a remote call.
        if (callIds == null || callIds.isEmpty())
            result = true;
        else {

            try {

                // There is no null check on _service here. Catching Exception means a missing
                // service, which throws NullPointerException, also yields false.
                result = _service.removeCallHistory(callIds);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public boolean removeMessageHistory(List<String> callIds) {
        boolean result = false;

        try {

            // As with removeCallHistory, any exception, including one from a missing service,
            // yields false; an empty or null list is passed on to the service.
            result = _service.removeMessageHistory(callIds);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean removeChatHistory(String userId) {

        boolean result = false;

        try {
            result = _service.removeChatHistory(userId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean sendDTMF(int dtmf) {
        boolean result = false;

        try {
            // Any exception, including one from a missing service, yields false.
            result = _service.sendDTMF(dtmf);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean reconnect() {
        return reconnect(false);
    }
    
    public boolean reconnect(boolean useMinimalInitialization) {
        boolean result = false;
        try {
            
            // An expired Facebook session is checked before the service. It stops all services
            // through FriendCallerServiceManager and returns false without trying to reconnect.
            if(FacebookManager.instance().isSessionExpired()) {
                Ln.e("fc_onlinestatus", "FriendCallerServiceMediator.reconnect() - FacebookSession expired! -> stop services!");
                FriendCallerServiceManager.instance().stopServices();

            } else if (_service == null){
                Ln.d("fc_onlinestatus", "FriendCallerServiceMediator.reconnect() - failed: _service is null");
            } else {
                result = _service.reconnect(useMinimalInitialization);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isReconnecting() {
        boolean result = false;
        try {
            if (_service != null)
                result = _service.isReconnecting();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public boolean isInitializationFinished() {
        boolean result = false;
        try {
            if (_service != null)
                result = _service.isInitializationFinished();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public boolean register(int timeout, boolean isPushCall) {
        boolean result = false;

        try {
            if (_service != null) {
                // The timeout and push flag are passed through unchanged; false is returned
                // without a service or on RemoteException.
                result = _service.register(timeout, isPushCall);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean createGroup(String groupXml) {
        boolean result = false;

        try {
            if (_service != null) {
                result = _service.createGroup(groupXml);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean updateGroup(String groupXml) {
        boolean result = false;
        
        try {
            if (_service != null) {
                result = _service.updateGroup(groupXml);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public boolean deleteGroup(String groupId) {
        boolean result = false;
        
        try {
            if (_service != null) {
                result = _service.deleteGroup(groupId);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public String getGroup(String groupId) {
        String result = null;
        
        try {
            if (_service != null) {
                result = _service.getGroup(groupId);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public String getRichMessageUrl(String key) {
        String result = null;
        
        try {
            if (_service != null) {
                result = _service.getRichMessageUrl(key);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public String getC2dmId() {
        String result = null;
        
        try {
            if (_service != null) {
                result = _service.getC2dmId();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public String createNewCallid() {
        String result = null;
        
        try {
            if (_service != null) {
                result = _service.createNewCallid();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    public long getServerTime() {
        // -1 marks that no server time could be obtained.
        long result = -1L;
        
        try {
            if (_service != null) {
                result = _service.getServerTime();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    public boolean sendOfferWall(String offerXml) {
        boolean result = false;
        
        try {
            if (_service != null) {
                result = _service.sendOfferWall(offerXml);
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    public void initInstantPresenceSubsribeThread() {
        
        try {
            if (_service != null) {
                _service.initInstantPresenceSubsribeThread();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        
    }
    public void stopInstantPresenceSubscribeThread() {
        
        try {
            if (_service != null) {
                 _service.stopInstantPresenceSubscribeThread();
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        
    }

    /**
     * Android calls onServiceConnected once the bind completes, and onServiceDisconnected only
     * when the connection is lost, not on an explicit unbind.
     */
    private class FriendCallerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder boundService) {
                        Ln.d("fc_service", "FriendCallerServiceMediator.onServiceConnected()");
            // _service must be assigned before onConnected, which registers the event listener
            // through it.
            _service = IFriendCallerService.Stub.asInterface(boundService);
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
                        Ln.d("fc_service", "FriendCallerServiceMediator.onServiceDisconnected()");
            // Clearing the interface makes every guarded forwarding call return its default until
            // the service connects again.
            _service = null;
            onDisconnected();
        }
    }
}
