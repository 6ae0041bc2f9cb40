/*
 * Lists the analytics events the app reports, each carrying the exact event name string that
 * Flurry.onEvent sends through value(). The recorded string often differs from the constant name.
 * For example, LoggedIn sends "Logged in" and CallVoip sends "Call VoIP". Renaming a constant
 * leaves the recorded events unchanged, but editing a string changes the event name that gets
 * recorded.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.flurry;

public enum FlurryEventType {
	/**
	 * None carries a null name. Passing it to Flurry.onEvent hands null to FlurryAgent, and any
	 * exception that results is caught there.
	 */
	None(null),
	
	Start("Start"),
	StartupLoginClicked("StartupLoginClicked"),
	StartupRegisterClicked("StartupRegisterClicked"),
	StartupFacebookClicked("StartupFacebookClicked"),
	/**
	 * The recorded string contains a space even though the constant has none.
	 */
	LoggedIn("Logged in"),
	AppToForeground("AppToForeground"),
	Exit("Exit"),
	CallOut("CallOut"),
	CallIn("CallIn"),
	
	CallByDialpad("Call by dialpad"), 
	CallTestCall("Call TestCall"), 
	CallVoip("Call VoIP"), 
	CallPSTN("Call PSTN"), 
	
	ChangePassword("Change password"), 
	ConfirmInvitation("Confirm invitation"), 
	RejectInvitation("Reject invitation"), 
	InviteButtonClicked("InviteButtonClicked"),
	InviteSingle("Invite single user"), 
	InviteLocalContacts("Invited some local contacts"), 
	InviteLocalContactSuccess("One local contact invited"),
	InviteLocalContactFailed("One local contact invite-error"),
	InviteWebContact("Invite web contact"), 
	MessageIn("MessageIn"), 
	MessageOut("MessageOut"), 
	
	SmsOut("SmsOut"),
	
	PaymentOpened("Payment opened"),
	PaymentAddCreditClicked("Payment AddCredit clicked"),
	
	
	RegisterSuccess("RegisterSuccess"),
	RegisterFailed("RegisterFailed"),
	/**
	 * Code refers to the constant spelling, while Flurry receives the value string, and the two
	 * differ here.
	 */
	RegisterFailedLoginSucess("RegisterFailedLoginSuccess"),
	RegisterFacebook("RegisterFacebook"),
	
	RemoveCallHistory("Remove call history"), 
	RemoveChatHistory("Remove chat history"), 
	RemoveMessageHistory("Remove message history"), 
	RemoveContact("Remove contact"), 
	RemoveFriend("Remove friend"), 
	
	SetCallForward("Set CallForward"), 
	ShowDialpad("Show Dialpad"), 
	ShowLoginScreen("Show LoginScreen"), 
	
	
	
	ShowPriceInfo("Show PriceInfo"), 
	ShowRegisterSrceen("Show RegisterSrceen"), 
	ShowUserDetails("Show user details"), 
	UpdateUserProfile("Update user profile"), 
	
	RichMessageDialogOpened("RichMessage Dialog opened"),
	
	VideoCallInitite("VideoCall Initiate"),
	VideoCallTake("VideoCall Take"),
	VideoCallZoomClicked("VideoCall ZoomClicked"),
	VideoCallRotateCamClicked("VideoCall RotateCamCicked"),
	VideoCallToggleCamClicked("VideoCall ToggleCamCicked"),
	VideoCallHangupClicked("VideoCall HangupClicked"),
	VideoCallShowControlsClicked("VideoCall ShowControlsClicked"),
	
	LowCreditHint("LowCreditHint"),
	LowCreditHintClicked("LowCreditHintClicked"),
	
	OfferWallClicked("OfferWallClicked"),
	OfferWallBannerClicked("OfferWallBannerClicked"),
	OfferWallHint("OfferWallHint"),
	OfferWallOpened("OfferWallOpened"),
	OfferWallEmpty("OfferWallEmpty"),
	
	ShowWelcomeView("Show welcome view."),
	WelcomeInviteEmailClicked("WelcomeInviteEmailClicked"),
	/**
	 * The recorded name includes "Invite", which the constant name does not.
	 */
	WelcomeLaterClicked("WelcomeInviteLaterClicked"),
	WelcomeMoreClicked("WelcomeMoreClicked"),
	WelcomeAddressBookAccessDisabled("WelcomeAddressBookAccessDisabled"),
	WelcomeAddressBookAccessEnabled("WelcomeAddressBookAccessEnabled"),

	AarkiCPI("Aarki CPI"),
	
	CreateGroup("CreateGroup"),
	PushReceived("PushReceived"),
	RichMediaAttachClicked("RichMediaAttachClicked"),
	RichMediaSendPhotoClicked("RichMediaSendPhotoClicked"),
	RichMediaPhotoFromGalleryClicked("RichMediaPhotoFromGalleryClicked"),
	RichMediaPhotoFromCamClicked("RichMediaPhotoFromCamClicked"),
	RichMediaSendVideoClicked("RichMediaSendVideoClicked"),
	RichMediaVideoFromGalleryClicked("RichMediaVideoFromGalleryClicked"),
	RichMediaVideoFromCamClicked("RichMediaVideoFromCamClicked"),
	/**
	 * Several of these click events record "Submit" or "Share" where the constant says "Send". An
	 * example is RichMediaSendFriendClicked, which records "RichMediaShareFriendClicked".
	 */
	RichMediaSendLocationClicked("RichMediaSubmitLocationClicked"),
	RichMediaSendContactClicked("RichMediaSendContactClicked"),
	RichMediaSendFriendClicked("RichMediaShareFriendClicked"),
	RichMediaSendVoiceMailClicked("RichMediaSubmitVoiceMailClicked"),

	/**
	 * These events are separate from the matching click events above. For example,
	 * RichMediaSendPhotoClicked and RichMediaSendPhoto are recorded as different names.
	 */
	RichMediaSendPhoto("RichMediaSendPhoto"),
	RichMediaSendVideo("RichMediaSendVideo"),
	RichMediaSendLocation("RichMEdiaSendLocation"),
	RichMediaSendVoiceMail("RichMediaSendVoiceMail"), 
	RichMediaSendContact("RichMediaSendContact"),
	RichMediaSendFriend("RichMediaSendFriend"), 
	
	OfflineByPacketFragmentation("OfflineByPacketFragmentation"); 
	/**
	 * The only place the name is assigned, so each constant keeps its string for the life of the
	 * process.
	 */
	private FlurryEventType(String value){
		_value = value;
	}
	
	/**
	 * Returns the string used as the Flurry event name, which is null for None.
	 */
	public String value(){
		return _value;
	}
	
	private String _value;
}
