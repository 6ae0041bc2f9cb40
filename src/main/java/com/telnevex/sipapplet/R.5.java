package com.telnevex.sipapplet;

public final class R {

	public static final class string {

		public static final int FacebookInviteTableHeaderFriends=2131100001;
		public static final int FacebookInviteSuccessfullyPosted=2131100002;
		public static final int FacebookShareCallmeSuccessfullyPosted=2131100003;

		public static final int DialAssistAreaCode = 2131100009;
		public static final int DialAssistAreaCodeInfo = 2131100012;
		public static final int DialAssistCountryCode = 2131100008;
		public static final int DialAssistCountryCodeInfo = 2131100011;
		public static final int DialAssistLocalNumber = 2131100010;
		public static final int DialAssistLocalNumberInfo = 2131100013;
		public static final int DialAssistSearhAreaHint = 2131100015;
		public static final int DialAssistSearhCountryHint = 2131100014;
		public static final int DialPadFormTitle = 2131099859;

		public static final int DialogAddCreditChoiceCreditCardSummary = 2131100030;
		public static final int DialogAddCreditChoiceCreditCardTitle = 2131100029;
		public static final int DialogAddCreditChoiceOfferwallSummary = 2131100028;
		public static final int DialogAddCreditChoiceOfferwallTitle = 2131100027;
		public static final int DialogAddCreditChoiceVoucherSummary = 2131100032;
		public static final int DialogAddCreditChoiceVoucherTitle = 2131100031;

		public static final int DialogContactListContextArrangeAlphabeticallySummary = 2131100263;
		public static final int DialogContactListContextArrangeAlphabeticallyTitle = 2131100262;
		public static final int DialogContactListContextArrangeInGroupsSummary = 2131100261;
		public static final int DialogContactListContextArrangeInGroupsTitle = 2131100260;
		public static final int DialogContactListContextRefreshLocalContactsSummary = 2131100259;
		public static final int DialogContactListContextRefreshLocalContactsTitle = 2131100258;
		public static final int DialogContactListContextViewDetailsSummary = 2131099993;
		public static final int DialogContactListContextViewDetailsTitle = 2131099992;
		public static final int DialogDefaultContryCode = 2131100016;
		public static final int DialogEnterContactEmail = 2131099958;
		public static final int DialogEnterYourPassword = 2131099957;
		public static final int DialogHintDontShowAgain = 2131099979;
		public static final int DialogHintLowCreditButtonNegative = 2131099978;
		public static final int DialogHintLowCreditButtonPositive = 2131099977;
		public static final int DialogHintLowCreditText = 2131099976;
		public static final int DialogHintLowCreditTitle = 2131099975;
		public static final int DialogHintOffersAvailableButtonPositive = 2131099974;
		public static final int DialogHintOffersAvailableText = 2131099973;
		public static final int DialogHintOffersAvailableTitle = 2131099972;
		public static final int DialogInviteChoiceFacebookSummary = 2131099991;
		public static final int DialogInviteChoiceFacebookTitle = 2131099990;
		public static final int DialogInviteChoiceLocalSummary = 2131099987;
		public static final int DialogInviteChoiceLocalTitle = 2131099986;
		public static final int DialogInviteChoiceSingleSummary = 2131099985;
		public static final int DialogInviteChoiceSingleTitle = 2131099984;
		public static final int DialogInviteChoiceWebSummary = 2131099989;
		public static final int DialogInviteChoiceWebTitle = 2131099988;
		public static final int DialogNumberChoiceAreaSummary = 2131100020;
		public static final int DialogNumberChoiceAreaTitle = 2131100019;
		public static final int DialogNumberChoiceCountrySummary = 2131100018;
		public static final int DialogNumberChoiceCountryTitle = 2131100017;
		public static final int DialogSpreadChoiceCreateGroupSummery = 2131100114;
		public static final int DialogSpreadChoiceCreateGroupTitle = 2131100113;
		public static final int DialogSpreadChoiceFBShareCallMeLinkSummary = 2131099981;
		public static final int DialogSpreadChoiceFBShareCallmeLinkTitle = 2131099980;
		public static final int DialogSpreadChoiceInviteSummary = 2131099983;
		public static final int DialogSpreadChoiceInviteTitle = 2131099982;
		public static final int DialogStartupChoiceExistingUserSummary = 2131100022;
		public static final int DialogStartupChoiceExistingUserTitle = 2131100021;
		public static final int DialogStartupChoiceFBConnectSummary = 2131100026;
		public static final int DialogStartupChoiceFBConnectTitle = 2131100025;
		public static final int DialogStartupChoiceNewUserSummary = 2131100024;
		public static final int DialogStartupChoiceNewUserTitle = 2131100023;
		public static final int DialogStayOnlineNeverMissSummary = 2131099966;
		public static final int DialogStayOnlineNeverMissTitle = 2131099965;
		public static final int DialogStayOnlineSaveBatterySummary = 2131099968;
		public static final int DialogStayOnlineSaveBatteryTitle = 2131099967;
		public static final int DialogStayOnlineTitle = 2131099964;
		public static final int DialogVoucherTitle = 2131100033;

		public static final int FBInviteCaption = 2131100041;
		public static final int FBInviteDescription = 2131100042;
		public static final int FBInviteLinkURL = 2131100039;
		public static final int FBInviteMessage = 2131100037;
		public static final int FBInviteName = 2131100040;
		public static final int FBInvitePictureURL = 2131100038;
		public static final int FBMessageTitle = 2131100036;
		public static final int FBShareCallMeCaption = 2131100046;
		public static final int FBShareCallMeMessage = 2131100043;
		public static final int FBShareCallMeName = 2131100045;
		public static final int FBShareCallMePictureURL = 2131100044;

		public static final int ForgotPasswordError = 2131099941;
		public static final int ForgotPasswordFormTitle = 2131099898;
		public static final int ForgotPasswordHeader = 2131099899;
		public static final int ForgotPasswordInfo = 2131099901;
		public static final int ForgotPasswordLabelEmail = 2131099900;
		public static final int ForgotPasswordSuccess = 2131099940;

		public static final int ForwardCallsActive = 2131099893;
		public static final int ForwardCallsDeactive = 2131099853;
		public static final int ForwardCallsError = 2131099858;
		public static final int ForwardCallsFormTitle = 2131099768;
		public static final int ForwardCallsForwardLabel = 2131099766;
		public static final int ForwardCallsLabelInfo = 2131099903;
		public static final int ForwardCallsLabelNormalized = 2131099904;
		public static final int ForwardCallsNumberLabel = 2131099851;
		public static final int ForwardCallsSaveBtn = 2131100252;
		public static final int ForwardCallsSuccess = 2131099784;
		public static final int ForwardCallsText = 2131099794;
		
		public static final int ForwardCallsdeactive = 2131100338;
		
		public static final int FriendsButtonInviteYourFriends = 2131099969;

		public static final int FriendsDeleteFailed = 2131099938;
		public static final int FriendsDeleteSuccessful = 2131099937;
		public static final int FriendsEditBtn = 2131099815;
		public static final int FriendsFormTitle = 2131099833;
		public static final int FriendsTableHeaderGroups = 2131100118;
		public static final int FriendsTableHeaderNotConfirmed = 2131099790;
		public static final int FriendsTableHeaderOffline = 2131099791;
		public static final int FriendsTableHeaderOnline = 2131099788;
		public static final int FriendsTableHeaderTest = 2131099789;
		public static final int FriendsTableHeaderUnknownMembers = 2131100119;
		public static final int FriendsdeleteFailed = 2131100290;
		public static final int FriendsdeleteSuccessful = 2131100289;

		public static final int GeneralError = 2131099942;

		public static final int InvalidHintConnectionProblem = 2131099923;
		public static final int InvalidHintEmail = 2131099917;
		public static final int InvalidHintEnterFirstName = 2131099918;
		public static final int InvalidHintEnterLastName = 2131099919;
		public static final int InvalidHintInactive = 2131099924;
		public static final int InvalidHintMinLength6 = 2131099915;
		public static final int InvalidHintMismatch = 2131099916;
		public static final int InvalidHintPhonenumber = 2131099921;
		public static final int InvalidHintUnverified = 2131099925;
		public static final int InvalidHintUserDoesAlreadyExist = 2131099922;
		public static final int InvalidHintWrongPassword = 2131099920;
		
		public static final int InvalidHintUserdoesAlreadyExist = 2131100279;

		public static final int InviteFriendEmail = 2131099776;
		public static final int InviteFriendFirstName = 2131099812;
		public static final int InviteFriendFormTitle = 2131099841;
		public static final int InviteFriendLastName = 2131099847;
		public static final int InviteFriendMessageText = 2131099883;
		public static final int InviteFriendStdMessage = 2131099777;
		
		

		public static final int LocalInviteAlreayFriendMessage = 2131099996;
		public static final int LocalInviteFormTitle = 2131099994;
		public static final int LocalInviteInvaidEmailMessage = 2131099995;
		public static final int LocalInviteTableHeaderAlreadyInvited = 2131099999;
		public static final int LocalInviteTableHeaderInvitationFailed = 2131100000;

		public static final int LocalInviteTableHeaderLocalContacts = 2131099997;

		public static final int LocalInviteTableHeaderUnableToInvite = 2131099998;
		public static final int LockLabelProximityLock = 2131099960;
		public static final int LoginEmail = 2131099890;
		public static final int LoginForgotPassword = 2131099857;
		public static final int LoginFormTitle = 2131099839;

		public static final int LoginGeneralFailed = 2131099797;
		public static final int LoginInvalidData = 2131099796;
		
		public static final int LoginInvaliddata = 2131100276;
		
		
		public static final int LoginLanguage = 2131099860;
		public static final int LoginLoginBtn = 2131099764;
		public static final int LoginPassword = 2131099895;
		public static final int LoginRegisterBtn = 2131099897;
		public static final int LoginRememberPassword = 2131099856;
		public static final int MainProgressDialogMessage = 2131099910;
		public static final int MenuAbout = 2131099929;
		public static final int MenuDelete = 2131099932;
		public static final int MenuExit = 2131099931;
		public static final int MenuHelp = 2131099930;

		public static final int MenuPayment = 2131099928;
			
		public static final int Menudelete = 2131100306;
		
		public static final int MenuProfile = 2131099926;
		public static final int MenuSettings = 2131099927;
		public static final int MessageAuthorMe = 2131100077;
		public static final int MessagePressLongToCall = 2131099962;
		public static final int MessageSynchronizingLocalContacts = 2131100006;
		public static final int MessageYouAreOffline = 2131099961;
		public static final int MessagesDeleteSuccessful = 2131099939;
		public static final int MessagesFormTitle = 2131099840;
		public static final int MessagesStartNewChat = 2131099971;
		
		public static final int MessagesdeleteSuccessful = 2131100335;
		
		public static final int MoreAddCredit = 2131099885;
		public static final int MoreHistory = 2131099888;
		public static final int MoreLogout = 2131099795;
		public static final int NewRelationsFormTitle = 2131099849;
		public static final int NotificationCall = 2131099907;
		public static final int NotificationCreditIncreased = 2131100101;
		public static final int NotificationMissedCall = 2131099908;
		public static final int NotificationNewFriends = 2131099909;
		public static final int NotificationNewInvitation = 2131099906;
		public static final int NotificationNewMessage = 2131099905;
		public static final int OfferwallFree = 2131100052;
		public static final int OfferwallNoOfferAvailable = 2131100249;
		public static final int OfferwallReward = 2131100053;
		public static final int OfferwallStatusLoading = 2131100050;
		public static final int OfferwallStatusRefreshing = 2131100051;
		public static final int OfferwallTitle = 2131100049;
		public static final int OpenInviteConfirmBTN = 2131099770;
		public static final int OpenInviteConfirmedMessage = 2131099771;
		public static final int OpenInviteFromTitle = 2131099876;
		public static final int OpenInviteMsgTitle = 2131099852;
		public static final int OpenInviteRejectBTN = 2131099845;
		public static final int OpenInviteRejectedMessage = 2131099772;
		public static final int OpenInvitesButtonInviteYourFriends = 2131099970;
		public static final int OpenInvitesFormTitle = 2131099804;
		public static final int OpenInvitesInfoText = 2131099866;
		public static final int OpenInvitesMsgFormTitle = 2131099806;
		public static final int PasswordSaveBtn = 2131100250;
		
		public static final int PrefCategoryAssistance = 2131099653;
		
		public static final int PrefCategoryAssistanceSummary = 2131099654;
		public static final int PrefCategoryCall = 2131099661;
		public static final int PrefCategoryCallSummary = 2131099662;
		public static final int PrefCategoryDebug = 2131099663;
		public static final int PrefCategoryDebugSummary = 2131099664;
		public static final int PrefCategoryLayout = 2131099659;
		public static final int PrefCategoryLayoutSummary = 2131099660;
		public static final int PrefCategoryRingtones = 2131099657;
		public static final int PrefCategoryRingtonesSummary = 2131099658;
		public static final int PrefCategoryService = 2131099651;

		public static final int PrefCategoryServiceSummary = 2131099652;
		public static final int PrefCategoryValues = 2131099655;

		public static final int PrefCategoryValuesSummary = 2131099656;
		public static final int PrefCodecBenchmark = 2131099725;
		public static final int PrefCodecBenchmarkSummary = 2131099726;
		public static final int PrefCrashTest = 2131099728;
		public static final int PrefCrashTestSummary = 2131099729;
		public static final int PrefDebugLog = 2131099749;
		public static final int PrefDebugLogSummary = 2131099750;
		public static final int PrefDebugTest = 2131099752;
		public static final int PrefDebugTestSummary = 2131099753;
		public static final int PrefDefaultCountryCode = 2131099701;
		public static final int PrefDefaultCountryCodeSummary = 2131099702;
		public static final int PrefDefaultInviteMessage = 2131099707;
		public static final int PrefDefaultInviteMessageSummary = 2131099708;
		public static final int PrefDefaultPushMessage = 2131099704;
		public static final int PrefDefaultPushMessageSummary = 2131099705;
		public static final int PrefDisplayNameStyle = 2131099716;
		public static final int PrefDisplayNameStyleSummary = 2131099717;
		public static final int PrefEnablePush = 2131099722;
		public static final int PrefEnablePushSummary = 2131099723;
		public static final int PrefEnableVideo = 2131099719;
		public static final int PrefEnableVideoSummary = 2131099720;
		public static final int PrefFindRelations = 2131099698;
		public static final int PrefFindRelationsSummary = 2131099699;
		public static final int PrefLoadLocalContacts = 2131099695;
		public static final int PrefLoadLocalContactsSummary = 2131099696;
		public static final int PrefLoginOnStartp = 2131099677;
		public static final int PrefLoginOnStartupSummary = 2131099678;
		public static final int PrefLogoutOnExit = 2131099680;
		public static final int PrefLogoutOnExitSummary = 2131099681;
		public static final int PrefNewAudio = 2131099737;
		public static final int PrefNewAudioSummary = 2131099738;
		public static final int PrefProximityLock = 2131099686;
		public static final int PrefProximityLockSummary = 2131099687;
		public static final int PrefRecordAudio = 2131099734;
		public static final int PrefRecordAudioSummary = 2131099735;
		public static final int PrefRingtoneCall = 2131099710;
		public static final int PrefRingtoneCallSummary = 2131099711;
		public static final int PrefRingtoneMessage = 2131099713;
		public static final int PrefRingtoneMessageSummary = 2131099714;

		public static final int PrefRingtoneNone = 2131099650;
		public static final int PrefSendAudioData = 2131099740;
		public static final int PrefSendAudioDataSummary = 2131099741;
		public static final int PrefSendDeviceInfo = 2131099743;
		public static final int PrefSendDeviceInfoSummary = 2131099744;
		public static final int PrefSendLog = 2131099746;
		public static final int PrefSendLogSummary = 2131099747;
		public static final int PrefShowHintLowCredit = 2131099692;
		public static final int PrefShowHintLowCreditSummary = 2131099693;
		public static final int PrefShowHintOffersAvailable = 2131099689;
		public static final int PrefShowHintOffersAvailableSummary = 2131099690;
		public static final int PrefStartOnBoot = 2131099674;
		public static final int PrefStartOnBootSummary = 2131099675;
		public static final int PrefTestServer = 2131099731;
		public static final int PrefTestServerSummary = 2131099732;
		public static final int PrefWakeLock = 2131099683;
		public static final int PrefWakeLockSummary = 2131099684;

		public static final int PriceInfoMinute = 2131099834;
		public static final int PriceInfoSms = 2131099835;
		public static final int ProfileCallmeLinkActive = 2131099830;
		public static final int ProfileCallmeLinkInactive = 2131099831;
		public static final int ProfileCallmeLinkLabel = 2131099832;
		public static final int ProfileChangePasswordLabel = 2131099827;
		public static final int ProfileFormTitle = 2131099878;
		public static final int ProfileForwardCallsLabel = 2131099820;
		public static final int ProfileManageDID = 2131099828;
		public static final int ProfileManagedId = 2131100336;
		public static final int ProfileOwnNumber = 2131099829;
		public static final int ProfileSuccess = 2131099799;
		public static final int ProgressDefaultMessage = 2131099933;
		public static final int ProgressdefaultMessage = 2131100315;
		public static final int PushCallMessage = 2131099896;
		public static final int PushMessageText = 2131099902;
		public static final int RegisterAcceptTerms = 2131099808;
		public static final int RegisterBackBtn = 2131100251;
		public static final int RegisterCountry = 2131099891;
		public static final int RegisterEmail = 2131099787;
		public static final int RegisterError = 2131099793;
		public static final int RegisterFirstName = 2131099813;
		public static final int RegisterFormTitle = 2131099882;
		public static final int RegisterLastName = 2131099894;
		public static final int RegisterPass1 = 2131099765;
		public static final int RegisterPass2 = 2131099767;
		public static final int RegisterSuccess = 2131099792;
		public static final int RegisterTerms = 2131099837;
		public static final int SelectContactFormTitle = 2131099855;

		public static final int StartGuideAllowAddressbookText = 2131100058;
		public static final int StartGuideInviteAddressbookButtonText = 2131100056;
		public static final int StartGuideLaterButtonText = 2131100057;
		public static final int StartGuideLinkMoreOptions = 2131100060;
		public static final int StartGuideLinkPrivacy = 2131100059;
		public static final int StartGuideWelcomeHeader = 2131100054;
		public static final int StartGuideWelcomeText = 2131100055;

		public static final int StartupLabelLoading = 2131099959;
		public static final int TestCallName = 2131099886;
		public static final int TitleDialAssistent = 2131100007;
		
		public static final int TitledialAssistent = 2131100357;
		
		
		public static final int ValidationWrongEmail = 2131099963;
		public static final int VideoBetaDialogNegativeSummaryTested = 2131100072;

		public static final int VideoBetaDialogNegativeSummaryUntested = 2131100074;
		public static final int VideoBetaDialogNegativeTitle = 2131100070;
		public static final int VideoBetaDialogPositiveSummaryTested = 2131100071;
		public static final int VideoBetaDialogPositiveSummaryUntested = 2131100073;
		public static final int VideoBetaDialogPositiveTitle = 2131100069;
		public static final int VideoBetaDialogTitle = 2131100068;
		
		public static final int VideoBetadialogNegativeSummaryTested = 2131100324;
		
		public static final int VideoBetadialogNegativeSummaryUntested = 2131100326;
		
		public static final int VideoBetadialogNegativeTitle = 2131100323;
		
		public static final int VideoBetadialogPositiveSummaryTested = 2131100322;
		
		public static final int VideoBetadialogPositiveSummaryUntested = 2131100325;
		
		public static final int VideoBetadialogPositiveTitle = 2131100321;

		public static final int VideoBetadialogTitle = 2131100320;

		public static final int VideoCallSlowConnection = 2131100067;
		public static final int View_callpane_header = 2131100103;
		public static final int app_name = 2131099649;
		public static final int audio_record_recording = 2131100179;
		public static final int audio_record_submit = 2131100178;
		public static final int btn_text_send_location = 2131100154;
		public static final int call_bad_audio_detected = 2131100121;
		public static final int call_mic_off = 2131100127;
		public static final int call_mic_on = 2131100126;
		public static final int call_native_audio_not_supported = 2131100122;
		public static final int call_speaker_off = 2131100124;
		public static final int call_speaker_on = 2131100123;

		public static final int call_status_payment_required = 2131100239;

		public static final int call_status_unavailable = 2131100240;
		public static final int call_toggle_cam = 2131100125;

		public static final int contact_detail_add_number = 2131100184;
		public static final int contact_search_hint = 2131100075;
		public static final int create_group_title = 2131100109;
		public static final int datePattern = 2131099756;
		public static final int datePatternWithTimezone = 2131099758;
		public static final int datePatternWithoutSeconds = 2131099757;
		public static final int dateWithoutTimePattern = 2131099759;
		public static final int defaultCountryCode = 2131099762;

		public static final int detailsPaneCallBtn = 2131100305;

		public static final int detailsPaneHome = 2131100298;
		public static final int detailsPaneInviteAsFriend = 2131100294;
		public static final int detailsPaneMobile = 2131100297;
		public static final int detailsPaneOther = 2131100299;
		public static final int detailsPanePushBtn = 2131100291;
		public static final int detailsPaneStatusAway = 2131100286;
		public static final int detailsPaneStatusBusy = 2131100284;
		public static final int detailsPaneStatusForward = 2131100282;
		public static final int detailsPaneStatusInvisible = 2131100281;
		public static final int detailsPaneStatusOffline = 2131100283;
		public static final int detailsPaneStatusOnline = 2131100280;
		
		public static final int DetailsPaneWork = 2131099843;
		public static final int DetailsPaneStatusPush = 2131099877;
		public static final int DetailsPaneStatusOnlineVideo = 2131100102;
	}
}
