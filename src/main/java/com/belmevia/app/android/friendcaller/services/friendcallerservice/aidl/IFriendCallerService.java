package com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmevia.lib.android.friendcaller.common.aidl.ICallMeLink;
import com.belmevia.lib.android.friendcaller.common.aidl.IContactData;
import com.belmevia.lib.android.friendcaller.common.aidl.IInvitation;
import com.belmevia.lib.android.friendcaller.common.aidl.IMoneyAmount;
import com.belmevia.lib.android.friendcaller.common.aidl.IOpenInvite;
import com.belmevia.lib.android.friendcaller.common.aidl.IProfile;
import com.belmevia.lib.android.friendcaller.common.aidl.IRegistrationData;

import java.util.List;

/**
 * Binder interface of FriendCallerService; FriendCallerServiceBinder implements it and
 * FriendCallerServiceMediator calls it. The service runs in the app's own process, so a bound
 * binder is always the local Stub and asInterface hands it back as it is.
 */
public interface IFriendCallerService extends IInterface{
	public static abstract class Stub extends Binder implements IFriendCallerService{
		/**
		 * Both ends must use this exact string; it is the key for local lookup and the reply to
		 * the interface query.
		 */
		private static final String DESCRIPTOR = "com.belmevia.app.android.friendcaller.services.friendcallerservice.aidl.IFriendCallerService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
	    /**
	     * Null gives null, and so does a binder of another process: the service has no proxy.
	     */
	    public static IFriendCallerService asInterface(IBinder obj)
	    {
	    	IFriendCallerService ret = null;
	        if (obj != null) {
		        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		        if (((iin!=null)) && (iin instanceof IFriendCallerService)) 
		            ret = (IFriendCallerService)iin;
	        }
	        return ret;
	    }		
		
		@Override
		public IBinder asBinder() {	
			return this;
		}		
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean ret = false;
			
			switch(code){
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				ret = true;
				break;
			default:
				ret = super.onTransact(code, data, reply, flags);
				break;
			}
			return ret;
		}
	}

	public int login(String email, String password, boolean useMinimalInitialization) throws RemoteException;
	public int logout() throws RemoteException;
	public void addEventListener(IFriendCallerEventListener listener) throws RemoteException;
	public boolean isInitialized() throws RemoteException;
	public void refreshCallHistory() throws RemoteException;
	public void refreshContacts() throws RemoteException;
	public void refreshFriends() throws RemoteException;
	public void refreshMSGHistory() throws RemoteException;
	public void refreshOpenInvites() throws RemoteException;
	public void refreshUserCredit() throws RemoteException;
	public void refreshRelationEvents() throws RemoteException;
	public void invite(String userId, boolean useVideo, boolean isGroup) throws RemoteException;
	public void hangup() throws RemoteException;
	public boolean removeContact(IContactData contact, boolean refresh) throws RemoteException;
	public boolean removeFriend(IContactData contact, boolean refreshFriends) throws RemoteException;
	public void confirmInvite(IOpenInvite invite) throws RemoteException;
	public void rejectInvite(IOpenInvite invite) throws RemoteException;
	public boolean changePassword(String password) throws RemoteException;
	public String getPassword() throws RemoteException;
	public String getEmail() throws RemoteException;
	public String getPriceOfNumberString(String number, String currency, boolean isVat, String timeUnitString, boolean isSms) throws RemoteException;
	public String getPriceOfNumberXml(String number, String currencyCode, boolean isVat, boolean isSms) throws RemoteException;
	public boolean sendPasswordEmail(String email) throws RemoteException;
	public boolean inviteFriend(IInvitation invitation) throws RemoteException;
	public boolean writeContact(String contactXML) throws RemoteException;
	public boolean sendMessage(String userId, String message, boolean isVerifySms, String callid, String multiMessageText, boolean fireInsertEvent) throws RemoteException;
	public void doPayment(IMoneyAmount payment, String language) throws RemoteException;
	public boolean updateUserProfile(IProfile profile) throws RemoteException;
	public String deleteCallForward() throws RemoteException;
	public String saveCallForward(String number) throws RemoteException;
	public int registerNewUser(IRegistrationData registrationData) throws RemoteException;
	public boolean sendPushMessage(int type, String receiverId, String message) throws RemoteException;
	public void retrieveProfile() throws RemoteException;
	public boolean reconnect(boolean useMinimalInitialization) throws RemoteException;
	public boolean isReconnecting() throws RemoteException;
	public boolean sendDTMF(int dtmf) throws RemoteException;
	public boolean register(int timeout, boolean isPushCall) throws RemoteException;
	public boolean removeCallHistory(List<String> callIds) throws RemoteException;
	public boolean removeMessageHistory(List<String> callIds) throws RemoteException;
	public boolean removeChatHistory(String userId) throws RemoteException;
	public int fbLogin(String accessToken, boolean useMinimalInitialization) throws RemoteException;
	public void stopRunningThreads() throws RemoteException;
	public boolean setCallmeLinkActive(boolean value) throws RemoteException;
	public ICallMeLink getCallmeLink() throws RemoteException;
	public boolean commitAddresses(String addresses) throws RemoteException;
	public String getSessionId() throws RemoteException;
	public boolean isInitializationFinished() throws RemoteException;
	public boolean updateRelationEvents(String xml) throws RemoteException;
	public boolean redeemVoucher(String code) throws RemoteException;
	public String getSessionCookie() throws RemoteException;
	public void renewSession() throws RemoteException;
	public boolean registerAps(int appType, int serviceType, String deviceToken) throws RemoteException;
	public boolean unregisterAps(String deviceToken) throws RemoteException;
	public boolean sendReadReport(String receiver, String messageId) throws RemoteException;
	public boolean createGroup(String groupXml) throws RemoteException;
	public boolean updateGroup(String groupXml) throws RemoteException;
	public boolean deleteGroup(String groupId) throws RemoteException;
	public String getGroup(String groupId) throws RemoteException;
	public String getC2dmId() throws RemoteException;
	public String getRichMessageUrl(String callId) throws RemoteException;
	public String createNewCallid() throws RemoteException;
	public long getServerTime() throws RemoteException;
	public boolean sendOfferWall(String customUri) throws RemoteException;
	public void initInstantPresenceSubsribeThread() throws RemoteException;
	public void stopInstantPresenceSubscribeThread() throws RemoteException;
}
