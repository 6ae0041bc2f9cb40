/*
 * Runs the service's account, messaging and call operations on behalf of a FriendCallerService
 * master. Nearly every public method forwards to the SipMediator reached through
 * _master.getSipListener().getMediator(). Credentials, the event dispatcher and the initialized
 * flag live on the master. The two login methods show Connecting on the Notifier and release this
 * service's reference on any existing static SIP handler. They then log in through the mediator
 * and, on success, initialize the SIP handler and mark the master initialized. reconnect() stops
 * the mediator's threads, shuts down the SIP handler and hands the new login to a background
 * ReconnectionThread, while _loggingIn and _isReconnecting keep attempts from overlapping.
 */
package com.belmevia.app.android.friendcaller.services.friendcallerservice;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.common.aidl.IContact;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class FriendCallerServiceSlave {

	/**
	 * Most recently started reconnection thread; replaced, and the old one interrupted if still
	 * alive, each time startReconnectionThread lets an attempt through.
	 */
	private Thread _reconnectionThread;
	/**
	 * Wall-clock milliseconds of the last successful login made by a ReconnectionThread. It stays
	 * 0 until then, so the first reconnect always counts as more than 30 seconds after the last
	 * login.
	 */
	private long _lastLoginTime = 0;

	public FriendCallerServiceSlave(FriendCallerService master) {
		this._master = master;

	}

	/**
	 * Synchronized on this instance, so it never overlaps the token login or
	 * startReconnectionThread. Returns LOGIN_SUCCESS or an error code. The codes are
	 * ERROR_LOGIN_WRONG_EMAIL_PASSwORD for a null or empty email, the mediator's own code when it
	 * refuses, and ERROR_LOGIN_SENDING_DATA_FAILED when any step throws. The password is not
	 * checked here.
	 */
	public synchronized int login(String email, String password, boolean useMinimalInitialization) {
		// While this is true reconnect() returns false; the finally block clears it on every
		// return path.
		_loggingIn = true;
		try {
			if (StringExtra.isNullOrEmpty(email)) {
				handleLoginFailure();
				return FriendCallerService.ERROR_LOGIN_WRONG_EMAIL_PASSwORD;
			}

			// Credentials are stored on the master before the attempt, so they stay even when the
			// login fails; ReconnectionThread reads them back for later attempts.
			_master.setEmail(email);
			_master.setPassword(password);

			int loginErrorCode;
			try {
				handleLoginStart();
				// Drops this service's reference on the current static SIP handler before logging
				// in again; initSipHandler is called below only if the login succeeds.
				if (SipMediator.getSipHandler() != null) {
					SipMediator.getSipHandler().decrementReferenceCount();
				}

				Ln.d("fc_tmp", "Trying to login...");
				loginErrorCode = _master.getSipListener().getMediator().login(email, password, "Android");
				Ln.d("fc_tmp", "Login error code: %d", loginErrorCode);
				// On success the SIP handler is initialized with the master's listener.
				// handleFirstLoginSuccess runs only on this instance's first success, since
				// _wasSuccessfullyLoggedIn is never reset.
				if (loginErrorCode == FriendCallerService.LOGIN_SUCCESS) {

					_master.getSipListener().getMediator().initSipHandler(useMinimalInitialization, _master.getSipListener());
					if (!_wasSuccessfullyLoggedIn) {
						_wasSuccessfullyLoggedIn = true;
						handleFirstLoginSuccess();
					}

					handleLoginSuccess();

				} else {
					handleLoginFailure();
					_master.setInitialized(false);
					return loginErrorCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleLoginFailure();
				return FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
			}

			_master.setInitialized(true);
			return FriendCallerService.LOGIN_SUCCESS;
		} finally {
			_loggingIn = false;
		}
	}

	/**
	 * Same flow as the email login but with an access token; the master's stored credentials are
	 * not touched, and a null or empty token returns ERROR_LOGIN_FB_NO_ACCESS_TOKEN.
	 */
	public synchronized int login(String accessToken, boolean useMinimalInitialization) {
		_loggingIn = true;
		try {
			if (StringExtra.isNullOrEmpty(accessToken)) {
				handleLoginFailure();
				return FriendCallerService.ERROR_LOGIN_FB_NO_ACCESS_TOKEN;
			}

			int loginErrorCode;
			try {
				handleLoginStart();
				Ln.d("fc_tmp", "Trying to login (fb)...");
				if (SipMediator.getSipHandler() != null) {
					SipMediator.getSipHandler().decrementReferenceCount();
				}
				loginErrorCode = _master.getSipListener().getMediator().login(accessToken);
				Ln.d("fc_tmp", "Login error code (fb): " + String.valueOf(loginErrorCode));
				if (loginErrorCode == FriendCallerService.LOGIN_SUCCESS) {

					_master.getSipListener().getMediator().initSipHandler(useMinimalInitialization, _master.getSipListener());
					if (!_wasSuccessfullyLoggedIn) {
						_wasSuccessfullyLoggedIn = true;
						handleFirstLoginSuccess();
					}

					handleLoginSuccess();
				} else {
					_master.setInitialized(false);
					handleLoginFailure();
					return loginErrorCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleLoginFailure();
				return FriendCallerService.ERROR_LOGIN_SENDING_DATA_FAILED;
			}

			_master.setInitialized(true);
			return FriendCallerService.LOGIN_SUCCESS;
		} finally {
			_loggingIn = false;
		}

	}

	/**
	 * These three helpers push the app status to the Notifier, so the shown status follows each
	 * login attempt: Connecting at the start, then Online or Offline.
	 */
	private void handleLoginStart() {
		Notifier.instance().appNotification(FriendCallerApp.getAppContext(), FriendCallerApp.AppStatus.Connecting);
	}

	private void handleLoginSuccess() {
		Notifier.instance().appNotification(FriendCallerApp.getAppContext(), FriendCallerApp.AppStatus.Online);
	}

	private void handleLoginFailure() {
		Notifier.instance().appNotification(FriendCallerApp.getAppContext(), FriendCallerApp.AppStatus.Offline);
	}

	/**
	 * Called at most once per instance, on the first successful login; its body is empty.
	 */
	private void handleFirstLoginSuccess() {
	}

	/**
	 * Only asks the mediator to log out; the master's initialized flag and the notifier status are
	 * not changed here.
	 */
	public void logout() {
		_master.getSipListener().getMediator().logout();
	}

	public void addEventListener(IFriendCallerEventListener listener) {
		_master.getEventDispatcher().addEventListener(listener);
	}

	/**
	 * Returns the dispatcher's answer, which tells whether the listener was removed.
	 */
	public boolean RemoveEventListener(IFriendCallerEventListener listener) {
		return _master.getEventDispatcher().removeEventListener(listener);
	}

	public boolean isInitialized() {
		return _master.isInitialized();
	}

	public void refreshCallHistory() {
		_master.getSipListener().getMediator().refreshCallHistory();
	}

	public void refreshContacts() {
		_master.getSipListener().getMediator().refreshContacts();
	}

	public void refreshFriends() {
		_master.getSipListener().getMediator().refreshFriends();
	}

	public void refreshMSGHistory() {
		_master.getSipListener().getMediator().refreshMSGHistory();
	}

	public void refreshOpenInvites() {
		_master.getSipListener().getMediator().refreshOpenInvites();
	}

	public void refreshUserCredit() {
		_master.getSipListener().getMediator().refreshUserCredit();
	}

	public void refreshRelationEvents() {
		_master.getSipListener().getMediator().refreshRelationEvents();
	}

	public boolean updateRelationEvents(String id) {
		return _master.getSipListener().getMediator().updateRelationEvents(id);
	}

	public void invite(String number, boolean video, boolean notifyContactList) {
		_master.getSipListener().getMediator().invite(number, video, notifyContactList);
	}

	public void hangup() {
		_master.getSipListener().getMediator().hangUp();
	}

	/**
	 * Each AIDL argument is unwrapped with asBinder and cast to its Stub. The object must
	 * therefore be a local Stub; a binder proxy from another process fails the cast with
	 * ClassCastException.
	 */
	public boolean removeContact(IContactData contact, boolean sendUpdateEvent) {
		return _master.getSipListener().getMediator().removeContact((IContactData.Stub) contact.asBinder(), sendUpdateEvent);
	}

	public boolean removeContact(IContact contact, boolean sendUpdateEvent) {
		return _master.getSipListener().getMediator().removeContact((IContact.Stub) contact.asBinder(), sendUpdateEvent);
	}

	public boolean removeFriend(IContact contact, boolean notifyContactList) {
		return _master.getSipListener().getMediator().removeFriend((IContact.Stub) contact.asBinder(), notifyContactList);
	}

	public boolean removeFriend(IContactData contact, boolean notifyContactList) {
		return _master.getSipListener().getMediator().removeFriend((IContactData.Stub) contact.asBinder(), notifyContactList);
	}

	public void confirmInvite(IOpenInvite invite) {
		_master.getSipListener().getMediator().confirmInvite((IOpenInvite.Stub) invite.asBinder());
	}

	public void rejectInvite(IOpenInvite invite) {
		_master.getSipListener().getMediator().rejectInvite((IOpenInvite.Stub) invite.asBinder());
	}

	/**
	 * The master's stored password is replaced only when the mediator reports success, so later
	 * reconnects keep using a password the server accepted.
	 */
	public boolean changePassword(String password) {
		boolean result = _master.getSipListener().getMediator().changePassword(password);
		if (result) {
			_master.setPassword(password);
		}

		return result;
	}

	public String getPassword() {
		return _master.getPassword();
	}

	public String getEmail() {
		return _master.getEmail();
	}

	public String getPriceOfNumberString(String contactNumber, String paymentSystem, boolean addVAT, String unit,
			boolean willSendMessage) {
		return _master.getSipListener().getMediator().getPriceOfNumberString(contactNumber, paymentSystem, addVAT, unit, willSendMessage);
	}

	public String getPriceOfNumberXml(String contactNumber, String paymentSystem, boolean addVAT, boolean willSendMessage) {
		return _master.getSipListener().getMediator().getPriceOfNumberXml(contactNumber, paymentSystem, addVAT, willSendMessage);
	}

	public boolean sendPasswordEmail(String email) {
		return _master.getSipListener().getMediator().sendPasswordEmail(email);
	}

	public boolean inviteFriend(IInvitation invitation) {
		return _master.getSipListener().getMediator().inviteFriend((IInvitation.Stub) invitation.asBinder());
	}

	public boolean writeContact(String contact) {
		return _master.getSipListener().getMediator().writeContact(contact);
	}

	public boolean sendMessage(final String target, final String message, boolean verifySMS, final String messageId,
			String messageText, boolean notifyListener) {

		final SipMediator m = _master.getSipListener().getMediator();
		return m.sendMessage(target, message, verifySMS, messageId, messageText, notifyListener);
	}

	public void doPayment(IMoneyAmount moneyAmount, String accessToken) {
		_master.getSipListener().getMediator().doPayment((IMoneyAmount.Stub) moneyAmount.asBinder(), accessToken);
	}

	public boolean updateUserProfile(IProfile profile) {
		return _master.getSipListener().getMediator().updateUserProfile((IProfile.Stub) profile.asBinder());
	}

	public String saveCallForward(String forwardNumber) {
		return _master.getSipListener().getMediator().saveCallForward(forwardNumber);
	}

	public String deleteCallForward() {
		return _master.getSipListener().getMediator().deleteCallForward();
	}

	public boolean setCallmeLinkActive(boolean active) {
		return _master.getSipListener().getMediator().setCallmeLinkActive(active);
	}

	public int registerNewUser(IRegistrationData registrationData) {
		return _master.getSipListener().getMediator().registerNewUser((IRegistrationData.Stub) registrationData.asBinder());
	}

	public void retrieveProfile() {
		_master.getSipListener().getMediator().retrieveProfile();
	}

	/**
	 * Calls the static SIP handler directly; if none exists the resulting NullPointerException is
	 * caught like any other exception and reported as false.
	 */
	public boolean sendDTMF(int digit) {
		try {
			SipMediator.getSipHandler().sendDTMF(digit);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Needs a live static SIP handler, otherwise false. The handler returns a call ID. A non-empty
	 * one counts as sent, and the message is recorded in the mediator as MessageOut under that ID
	 * for the receiver. A null or empty call ID yields false with nothing recorded.
	 */
	public boolean sendPushMessage(int messageType, String receiverId, String message) {
		final SipMediator m = _master.getSipListener().getMediator();
		final String sessionId = m.getSessionId();
		if (SipMediator.getSipHandler() == null) {
			return false;
		}
		final String callid = SipMediator.getSipHandler().sendMessage(messageType, sessionId, receiverId, message, false);
		if (!StringExtra.isNullOrEmpty(callid)) {
			m.insertMessageForUser(callid, receiverId, message, MessageEventType.MessageOut);
			return true;
		} else {
			return false;
		}
	}

	public ICallMeLink.Stub getCallmeLink() {
		return _master.getSipListener().getMediator().getCallmeLink();
	}

	/**
	 * Short-circuits to false when no SIP handler exists, so register is never called on null.
	 */
	public boolean register(int expires, boolean toDeviceToo) {
		return SipMediator.getSipHandler() != null && SipMediator.getSipHandler().register(expires, toDeviceToo);
	}

	public boolean removeCallHistory(List<String> callidList) {
		return _master.getSipListener().getMediator().removeCallHistory(callidList);
	}

	public boolean removeMessageHistory(List<String> callidList) {
		return _master.getSipListener().getMediator().removeMessageHistory(callidList);
	}

	public boolean removeChatHistory(String target) {
		return _master.getSipListener().getMediator().removeChatHistory(target);
	}

	public String getSessionId() {
		return _master.getSipListener().getMediator().getSessionId();
	}

	public String getSessionCookie() {
		return _master.getSipListener().getMediator().getSessionCookie();
	}

	public void stopRunningThreads() {
		_stopReconencting = true;
		_master.getSipListener().getMediator().stopRunnigThreads();
	}

	/**
	 * True from the moment reconnect() accepts an attempt until the reconnection thread ends or
	 * startReconnectionThread declines it.
	 */
	public boolean isReconnecting() {
		return _isReconnecting;
	}

	/**
	 * Goes through the mediator's connection object rather than the mediator itself, like
	 * getRichMessageUrl.
	 */
	public boolean redeemVoucher(String newNumber) {
		return _master.getSipListener().getMediator().getConnection().redeemVoucher(newNumber);
	}

	public boolean isInitializationFinished() {
		return _master.getSipListener().getMediator().isInitializationFinished();
	}

	public boolean commitAddresses(String xml) {
		return _master.getSipListener().getMediator().commitAddresses(xml);
	}

	public void renewSession() {
		_master.getSipListener().getMediator().renewSession();
	}

	public boolean registerAps(int service, int mode, String deviceToken) {
		return _master.getSipListener().getMediator().registerAps(service, mode, deviceToken);
	}

	public boolean unregisterAps(String deviceToken) {
		return _master.getSipListener().getMediator().unregisterAps(deviceToken);
	}

	public boolean sendReadReport(String receiver, String messageId) {
		return _master.getSipListener().getMediator().sendReadReport(receiver, messageId);
	}

	public boolean createGroup(String groupXML) {
		return _master.getSipListener().getMediator().createGroup(groupXML);
	}

	public boolean updateGroup(String groupXML) {
		return _master.getSipListener().getMediator().updateGroup(groupXML);
	}

	public boolean deleteGroup(String groupid) {
		return _master.getSipListener().getMediator().deleteGroup(groupid);
	}

	public String getGroup(String groupid) {
		return _master.getSipListener().getMediator().getGroup(groupid);
	}

	public String getC2dmId() {
		return _master.getSipListener().getMediator().getC2dmId();
	}

	public String getRichMessageUrl(String richMessage) {
		return _master.getSipListener().getMediator().getConnection().getRichMessageUrl(richMessage);
	}

	public String createNewCallid() {
		return _master.getSipListener().getMediator().createNewCallid();
	}

	public long getServerTime() {
		return _master.getSipListener().getMediator().getServerTime();
	}

	/**
	 * Package-private, unlike the other forwarding methods.
	 */
	boolean sendOfferWall(String contact) {
		return _master.getSipListener().getMediator().sendOfferWall(contact);
	}

	public void initInstantPresenceSubsribeThread() {
		_master.getSipListener().getMediator().initInstantPresenceSubsribeThread();
	}

	public void stopInstantPresenceSubscribeThread() {
		_master.getSipListener().getMediator().stopInstantPresenceSubscribeThread();
	}

	/**
	 * Returns false at once if a login or another reconnect is under way. The check and the
	 * setting of _isReconnecting happen together under _reconnectLock, so two callers cannot both
	 * pass. True only means the attempt was handed on; startReconnectionThread may still decline
	 * it, and the login runs on another thread.
	 */
	public boolean reconnect(boolean useMinimalInitialization) {

		synchronized (_reconnectLock) {
			if (_loggingIn || _isReconnecting) {
				return false;
			}
			_isReconnecting = true;
		}

		_stopReconencting = false;

		Ln.d("fc_tmp", "reconnect()");

		// Current threads and the SIP handler are torn down before the new login; failures here
		// are only printed so the reconnect still goes ahead.
		try {
			_master.getSipListener().getMediator().stopRunnigThreads();
			if (SipMediator.getSipHandler() != null) {
				SipMediator.getSipHandler().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		startReconnectionThread(useMinimalInitialization);
		return true;
	}

	/**
	 * Set on the first successful login and never cleared.
	 */
	private boolean _wasSuccessfullyLoggedIn;
	private boolean _stopReconencting = false;
	/**
	 * volatile because the reconnection thread clears it while other threads read it through
	 * isReconnecting and reconnect.
	 */
	private volatile boolean _isReconnecting = false;
	/**
	 * Guards only the check-and-set of _isReconnecting in reconnect(); login and
	 * startReconnectionThread lock on the instance instead.
	 */
	private final Object _reconnectLock = new Object();

	/**
	 * Set and cleared inside the synchronized login methods, read by reconnect() to refuse
	 * overlapping attempts.
	 */
	private boolean _loggingIn = false;

	/**
	 * Owner of the credentials, event dispatcher, initialized flag and SIP listener; set once in
	 * the constructor.
	 */
	private final FriendCallerService _master;

	/**
	 * Synchronized on the instance, so it waits for a running login to finish. Example: last
	 * reconnection login at 100000 ms and now 115000 gives 15000, not above 30000. The thread then
	 * starts only if the mediator reports initialization finished; otherwise _isReconnecting is
	 * cleared and nothing runs. At 140000 the gap is 40000 and a thread starts regardless.
	 */
	private synchronized void startReconnectionThread(boolean useMinimalInitialization) {
		// A login older than 30 seconds no longer blocks a new reconnection attempt
		boolean ignoreLastLogin = System.currentTimeMillis() - _lastLoginTime > 30000L;
		Ln.d("fc_tmp", "startReconnectionThread() - ignore last login: %b", ignoreLastLogin);
		if (ignoreLastLogin || _master.getSipListener().getMediator().isInitializationFinished()) {
			// An older thread that is still alive is interrupted and its reference dropped before
			// the new thread takes its place.
			if (_reconnectionThread != null && _reconnectionThread.isAlive()) {
				Ln.d("fc_tmp", "Starting new reconnection thread....");
				_reconnectionThread.interrupt();
			}

			_reconnectionThread = new ReconnectionThread(useMinimalInitialization);
			_reconnectionThread.start();
		} else {
			Ln.d("fc_tmp", "Previous login procedure has not finshed yet -> do nothing.");
			_isReconnecting = false;
		}
	}

	/**
	 * Runs one login attempt off the caller's thread with the credentials stored on the master,
	 * recording the time on success.
	 */
	private class ReconnectionThread extends Thread {

		public ReconnectionThread(boolean useMinimalInitialization) {
			_useMinimalInitialization = useMinimalInitialization;
		}

		@Override
		public void run() {
			// Also set by reconnect() before the thread starts, and cleared in finally however the
			// attempt ends.
			_isReconnecting = true;
			Ln.d("fc_tmp", "ReconnectionThread started...");
			try {
				boolean loginSuccess = false;

				// A partial wake lock and a Wi-Fi lock are held for the whole attempt and released
				// in finally, whatever the outcome.
				WakeLockExtra.instance().acquirePartial();
				WakeLockExtra.instance().acquireWifi();

				Ln.d("fc_tmp", "ReconnectionThread -- Trying to reconnect....");

				// A valid Facebook session takes priority and its token is used. Otherwise email
				// and password are used only if the master holds a non-null password. With
				// neither, loginSuccess stays false and the attempt just logs a failure.
				if (FacebookManager.instance().getFacebook().isSessionValid()) {
					loginSuccess = login(FacebookManager.instance().getAccessToken(), _useMinimalInitialization) == FriendCallerService.LOGIN_SUCCESS;
				} else if (_master.getPassword() != null) {
					loginSuccess = login(_master.getEmail(), _master.getRawPassword(), _useMinimalInitialization) == FriendCallerService.LOGIN_SUCCESS;
				}

				// _lastLoginTime is updated only here, so only reconnection logins feed the
				// 30-second check in startReconnectionThread.
				if (loginSuccess) {
					_lastLoginTime = System.currentTimeMillis();
					Ln.d("fc_tmp", "Successfully reconnected by reconnection thread");
				} else {
					Ln.d("fc_tmp", "Reconnection failed.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared however the attempt ends, so a failed or throwing login never leaves
				// reconnect() blocked.
				_isReconnecting = false;
				WakeLockExtra.instance().releasePartial();
				WakeLockExtra.instance().releaseWifi();
			}

		}

		/**
		 * Passed on to whichever login method runs and from there to initSipHandler.
		 */
		private final boolean _useMinimalInitialization;

	}

}
