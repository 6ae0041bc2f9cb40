/*
 * Server-side AIDL stub for IFriendCallerService: each remote call goes straight to the
 * FriendCallerServiceSlave given at construction, with the same arguments and result. A few
 * methods adapt between the AIDL and the slave. logout ignores the slave's result and returns 0,
 * and fbLogin maps onto a two-argument login overload. Methods taking AIDL interface arguments
 * unwrap them to their local Stub before delegating. Apart from the slave reference the binder
 * keeps no state.
 */
package com.belmevia.app.android.friendcaller.services.friendcallerservice;

import android.os.RemoteException;

import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerEventListener;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerService;
import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class FriendCallerServiceBinder extends IFriendCallerService.Stub {
	
	/**
	 * Set once in the constructor and the only thing the methods read. Binder calls from other
	 * processes arrive on the binder thread pool, so the slave's methods may be entered
	 * concurrently.
	 */
	private final FriendCallerServiceSlave _mediator;
	
	public FriendCallerServiceBinder(FriendCallerServiceSlave mediator) {
		_mediator = mediator;
	}
	
	@Override
	public int login(String email, String password, boolean useMinimalInitialization) throws RemoteException {
		return _mediator.login(email, password, useMinimalInitialization);
	}

	@Override
	public int logout() throws RemoteException {
		// The slave's logout is called only for its effect; 0 is returned whatever it does, unless
		// it throws.
		_mediator.logout();
		return 0;
	}

	@Override
	public void addEventListener(IFriendCallerEventListener listener) throws RemoteException {
		_mediator.addEventListener(listener);
	}

	@Override
	public boolean isInitialized() throws RemoteException {
		// isInitialized and isInitializationFinished are separate slave queries that this binder
		// does not relate.
		return _mediator.isInitialized();
	}

	@Override
	public void refreshCallHistory() {
		// Each refresh method returns void, so a caller gets no result from it here.
		_mediator.refreshCallHistory();
		
	}

	@Override
	public void refreshContacts() {
		_mediator.refreshContacts();
	}

	@Override
	public void refreshFriends() {
		_mediator.refreshFriends();
	}

	@Override
	public void refreshMSGHistory() {
		_mediator.refreshMSGHistory();
	}

	@Override
	public void refreshOpenInvites() {
		_mediator.refreshOpenInvites();
	}

	@Override
	public void refreshUserCredit() {
		_mediator.refreshUserCredit();
		
	}

	@Override
	public void refreshRelationEvents() {
		_mediator.refreshRelationEvents();
	}

	
	
	@Override
	public void invite(String userId, boolean useVideo, boolean isGroup) {
		_mediator.invite(userId, useVideo, isGroup);
	}

	@Override
	public void hangup() {
		_mediator.hangup();
	}

	@Override
	public boolean removeContact(IContactData contact, boolean refresh) {
		return _mediator.removeContact(contact, refresh);
	}

	@Override
	public boolean removeFriend(IContactData contact, boolean refreshFriends) {
		return _mediator.removeFriend(contact, refreshFriends);
	}

	@Override
	public void confirmInvite(IOpenInvite invite) {
		_mediator.confirmInvite(invite);
	}

	@Override
	public void rejectInvite(IOpenInvite invite) {
		_mediator.rejectInvite(invite);
	}

	@Override
	public boolean changePassword(String password) {
		// The new password is passed as given; getPassword and getEmail below return whatever
		// values the slave holds.
		return _mediator.changePassword(password);
	}

	@Override
	public String getPassword() {
		return _mediator.getPassword();
	}

	@Override
	public String getEmail() {
		return _mediator.getEmail();
	}

	@Override
	public String getPriceOfNumberString(String number, String currency, boolean isVat, String timeUnitString, boolean isSms) {
		return _mediator.getPriceOfNumberString(number, currency, isVat, timeUnitString, isSms);
	}
	
	@Override
	public String getPriceOfNumberXml(String number, String currencyCode, boolean isVat, boolean isSms) {
		return _mediator.getPriceOfNumberXml(number, currencyCode, isVat, isSms);
	}

	@Override
	public boolean sendPasswordEmail(String email) {
		return _mediator.sendPasswordEmail(email);
	}

	@Override
	public boolean inviteFriend(IInvitation invitation) {
		// The cast of asBinder() to IInvitation.Stub works only when the invitation object lives
		// in this process. A proxy for an object from another process would raise
		// ClassCastException, and a null argument a NullPointerException.
		return _mediator.inviteFriend((IInvitation.Stub)invitation.asBinder());
	}

	@Override
	public boolean writeContact(String contactXML) {
		return _mediator.writeContact(contactXML);
	}

	@Override
	public boolean sendMessage(String userId, String message, boolean isVerifySms, String callid, String multiMessageText, boolean fireInsertEvent) {
		// Logs under the fc_tmp tag before delegating; no other method in this binder logs.
		Ln.d("fc_tmp", "Binder::sendMessage()");
		return _mediator.sendMessage(userId, message, isVerifySms, callid, multiMessageText, fireInsertEvent);
	}

	@Override
	public void doPayment(IMoneyAmount payment, String language) {
		// Same Stub unwrapping as inviteFriend, here for the payment amount; language is forwarded
		// unchanged.
		_mediator.doPayment((IMoneyAmount.Stub)payment.asBinder(), language);
	}

	@Override
	public boolean updateUserProfile(IProfile profile) {
		// Same Stub unwrapping, applied to the profile.
		return _mediator.updateUserProfile((IProfile.Stub)profile.asBinder());
	}

	@Override
	public String deleteCallForward() {
		return _mediator.deleteCallForward();
	}

	@Override
	public String saveCallForward(String number) {
		return _mediator.saveCallForward(number);
	}

	@Override
	public int registerNewUser(IRegistrationData registrationData) {
		// Same Stub unwrapping; the int result is the slave's, unchanged.
		return _mediator.registerNewUser((IRegistrationData.Stub)registrationData.asBinder());
	}

	@Override
	public boolean sendPushMessage(int type, String receiverId, String message) {
		return _mediator.sendPushMessage(type, receiverId, message);
	}

	@Override
	public void retrieveProfile() {
		_mediator.retrieveProfile();
	}

	@Override
	public boolean reconnect(boolean useMinimalInitialization) {
		return _mediator.reconnect(useMinimalInitialization);
	}

	@Override
	public boolean isReconnecting() {
		return _mediator.isReconnecting();
	}

	@Override
	public boolean sendDTMF(int dtmf) {
		return _mediator.sendDTMF(dtmf);
	}

	@Override
	public boolean register(int timeout, boolean isPushCall) {
		return _mediator.register(timeout, isPushCall);
	}

	@Override
	public boolean removeCallHistory(List<String> callIds) {
		// The list of call ids is forwarded as received, so an empty list reaches the slave as it
		// is.
		return _mediator.removeCallHistory(callIds);
	}

	@Override
	public boolean removeMessageHistory(List<String> callIds) {
		return _mediator.removeMessageHistory(callIds);
	}

	@Override
	public boolean removeChatHistory(String userId) {
		return _mediator.removeChatHistory(userId);
	}

	@Override
	public int fbLogin(String accessToken, boolean useMinimalInitialization) {
		// Routes to the slave's login(String, boolean) overload, with the access token taking the
		// place of email and password.
		return _mediator.login(accessToken, useMinimalInitialization);
	}

	@Override
	public void stopRunningThreads() {
		// Takes no arguments; whether threads have stopped when this returns depends on the slave.
		_mediator.stopRunningThreads();
	}

	@Override
	public boolean setCallmeLinkActive(boolean value) {
		return _mediator.setCallmeLinkActive(value);
	}

	@Override
	public ICallMeLink getCallmeLink() throws RemoteException {
		return _mediator.getCallmeLink();
	}

	@Override
	public boolean commitAddresses(String addresses) {
		return _mediator.commitAddresses(addresses);
	}

	@Override
	public String getSessionId() {
		return _mediator.getSessionId();
	}
	
	@Override
	public boolean isInitializationFinished() {
		return _mediator.isInitializationFinished();
	}

	@Override
	public boolean updateRelationEvents(String xml) {
		return _mediator.updateRelationEvents(xml);
	}

	@Override
	public boolean redeemVoucher(String code) {
		return _mediator.redeemVoucher(code);
	}

	@Override
	public String getSessionCookie() {
		// getSessionId and getSessionCookie are separate slave queries; renewSession below returns
		// nothing to the caller.
		return _mediator.getSessionCookie();
	}

	@Override
	public void renewSession() {
		_mediator.renewSession();
	}

	@Override
	public boolean registerAps(int appType, int serviceType, String deviceToken) {
		// appType, serviceType and deviceToken go to the slave unchanged, while unregisterAps
		// below takes only the token.
		return _mediator.registerAps(appType, serviceType, deviceToken);
	}

	@Override
	public boolean unregisterAps(String deviceToken) {
		return _mediator.unregisterAps(deviceToken);
	}

	@Override
	public boolean sendReadReport(String receiver, String messageId) {
		return _mediator.sendReadReport(receiver, messageId);
	}

	/**
	 * Create and update pass group XML text, while delete and get pass only a group id.
	 */
	@Override
	public boolean createGroup(String groupXml) {
		return _mediator.createGroup(groupXml);
	}

	@Override
	public boolean updateGroup(String groupXml) {
		return _mediator.updateGroup(groupXml);
	}

	@Override
	public boolean deleteGroup(String groupId) {
		return _mediator.deleteGroup(groupId);
	}

	@Override
	public String getGroup(String groupId) {
		return _mediator.getGroup(groupId);
	}

	@Override
	public String getC2dmId() {
		return _mediator.getC2dmId();
	}

	@Override
	public String getRichMessageUrl(String callId) {
		return _mediator.getRichMessageUrl(callId);
	}

	@Override
	public String createNewCallid() {
		return _mediator.createNewCallid();
	}

	@Override
	public long getServerTime() {
		// Returned exactly as the slave reports it; no local clock is read here.
		return _mediator.getServerTime();
	}

	@Override
	public boolean sendOfferWall(String customUri) {
		return _mediator.sendOfferWall(customUri);
	}

	@Override
	public void initInstantPresenceSubsribeThread() {
		// Starts the instant presence subscription in the slave;
		// stopInstantPresenceSubscribeThread below is its counterpart.
		_mediator.initInstantPresenceSubsribeThread();
	}

	@Override
	public void stopInstantPresenceSubscribeThread() {
		_mediator.stopInstantPresenceSubscribeThread();
	}
	
	
}
