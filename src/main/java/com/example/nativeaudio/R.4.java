package com.example.nativeaudio;

/**
 * Resource ids for layouts, views and strings.
 */
public final class R {
	public static final class layout {
		public static final int aaatest=2130903040;
		public static final int aaatestheader=2130903041;
		public static final int aaatestrow=2130903042;
		public static final int backgroundtask_slider=2130903043;
		public static final int	callpane_slider=2130903044;
		public static final int context_groupcall_list_item=2130903045;
		public static final int context_list_header=2130903046;
		public static final int context_phone_number_list_item=2130903047;
		public static final int main=2130903048;
		public static final int main_tab_indicator=2130903049;
		public static final int messages_history_list_header=2130903050;
		public static final int slider_context=2130903051;
		public static final int slider_context_contact_action=2130903052;
		public static final int slider_context_groupcall_action=2130903053;
		public static final int slider_context_notification=2130903054;
		public static final int std_basecontrol=2130903055;
		public static final int std_complex_list=2130903056;
		public static final int std_control_view=2130903057;
		public static final int std_input_text_dialog=2130903058;
		public static final int std_label=2130903059;
		public static final int std_labeled_button_data=2130903060;
		public static final int std_labeled_control=2130903061;
		public static final int std_list_header=2130903062;
		public static final int std_list_item=2130903063;
		public static final int std_login_dialog=2130903064;
		public static final int std_radiobutton=2130903065;
		public static final int std_radiogroup=2130903066;
		public static final int std_sms_button=2130903067;
		public static final int std_spinner=2130903068;
		public static final int std_textbox=2130903069;
		public static final int std_textview=2130903070;
		public static final int std_two_line_list_row=2130903071;
		public static final int std_two_line_row=2130903072;
		public static final int std_validation_hint=2130903073;
		public static final int view_about=2130903074;
		public static final int view_add_group=2130903075;
		public static final int view_addfriend=2130903076;
		public static final int view_addressbook=2130903077;
		public static final int view_audio_record=2130903078;
		public static final int view_backgroundtask_item=2130903079;
		public static final int view_backgroundtasks=2130903080;
		public static final int view_base=2130903081;
		public static final int view_base_old=2130903082;
		public static final int view_board=2130903083;
		public static final int view_call_history=2130903084;
		public static final int view_callin_audio=2130903085;
		public static final int view_callin_buttons_audio=2130903086;
		public static final int view_callin_buttons_video=2130903087;
		public static final int view_callin_header=2130903088;
		public static final int view_callin_video=2130903089;
		public static final int view_callmelink=2130903090;
		public static final int view_callpane=2130903091;
		public static final int view_callpane_content=2130903092;
		public static final int view_callpane_header=2130903093;
		public static final int view_callpane_info=2130903094;
		public static final int view_change_password=2130903095;
		public static final int view_contact_detail=2130903096;
		public static final int view_contacts=2130903097;
		public static final int view_content_addfriend=2130903098;
		public static final int view_content_board=2130903099;
		public static final int view_content_board_listitem_in=2130903100;
		public static final int view_content_board_listitem_out=2130903101;
		public static final int view_content_call_history=2130903102;
		public static final int view_content_call_history_list_item=2130903103;
		public static final int view_content_callmelink=2130903104;
		public static final int view_content_change_password=2130903105;
		public static final int view_content_contact_detail=2130903106;
		public static final int view_content_contact_detail_add_phone=2130903107;
		public static final int view_content_contact_detail_address=2130903108;
		public static final int view_content_contact_detail_edit_phone=2130903109;
		public static final int view_content_contact_detail_number_item=2130903110;
		public static final int view_content_contact_detail_phone_body=2130903111;
		public static final int view_content_contact_detail_phone_data=2130903112;
		public static final int view_content_contact_detail_phone_header=2130903113;
		public static final int view_content_contact_detail_section_main=2130903114;
		public static final int view_content_contact_detail_tab_address=2130903115;
		public static final int view_content_contact_detail_tab_phone=2130903116;
		public static final int view_content_contact_detail_tabs_data=2130903117;
		public static final int view_content_contact_detail_user=2130903118;
		public static final int view_content_contacts=2130903119;
		public static final int view_content_contacts_list_item=2130903120;
		public static final int view_content_dialpad=2130903121;
		public static final int view_content_dialpad_numbers=2130903122;
		public static final int view_content_edit_profile=2130903123;
		public static final int view_content_facebookinvite=2130903124;
		public static final int view_content_facebookinvite_listitem=2130903125;
		public static final int view_content_forgot_password=2130903126;
		public static final int view_content_forward=2130903127;
		public static final int view_content_forward_labeled_onoff=2130903128;
		public static final int view_content_group_detail=2130903129;
		public static final int view_content_invite=2130903130;
		public static final int view_content_invitedetail=2130903131;
		public static final int view_content_localinvite=2130903132;
		public static final int view_content_localinvite_list_item=2130903133;
		public static final int view_content_login=2130903134;
		public static final int view_content_login_input=2130903135;
		public static final int view_content_login_remember_forgot_password=2130903136;
		public static final int view_content_logout=2130903137;
		public static final int view_content_messages=2130903138;
		public static final int view_content_messages_history=2130903139;
		public static final int view_content_messages_history_chatinput=2130903140;
		public static final int view_content_messages_history_list_item_call_content=2130903141;
		public static final int view_content_messages_history_list_item_in_call=2130903142;
		public static final int view_content_messages_history_list_item_in_rich=2130903143;
		public static final int view_content_messages_history_list_item_in_text=2130903144;
		public static final int view_content_messages_history_list_item_out_call=2130903145;
		public static final int view_content_messages_history_list_item_out_rich=2130903146;
		public static final int view_content_messages_history_list_item_out_text=2130903147;
		public static final int view_content_messages_history_list_item_rich_content=2130903148;
		public static final int view_content_messages_history_list_item_text_content=2130903149;
		public static final int view_content_messages_list_header=2130903150;
		public static final int view_content_messages_list_item=2130903151;
		public static final int view_content_newmessage=2130903152;
		public static final int view_content_newrelations=2130903153;
		public static final int view_content_newrelations_listitem=2130903154;
		public static final int view_content_offerwall=2130903155;
		public static final int view_content_openinvites=2130903156;
		public static final int view_content_openinvites_list_item=2130903157;
		public static final int view_content_payment=2130903158;
		public static final int view_content_picknumber=2130903159;
		public static final int view_content_picknumber_listitem=2130903160;
		public static final int view_content_register=2130903161;
		public static final int view_content_register_terms=2130903162;
		public static final int view_content_share_location=2130903163;
		public static final int view_content_verifynumber=2130903164;
		public static final int view_context_menu_call=2130903165;
		public static final int view_dialog_area_selection=2130903166;
		public static final int view_dialog_choice=2130903167;
		public static final int view_dialog_country_selection=2130903168;
		public static final int view_dialog_dialassist=2130903169;
		public static final int view_dialog_flurry_offerwall=2130903170;
		public static final int view_dialog_hint=2130903171;
		public static final int view_dialog_offerwall=2130903172;
		public static final int view_dialog_radio_choice=2130903173;
		public static final int view_dialog_stayonline=2130903174;
		public static final int view_dialpad=2130903175;
		public static final int view_dtmf=2130903176;
		public static final int view_edit_profile=2130903177;
		public static final int view_facebookinvite=2130903178;
		public static final int view_forgot_password=2130903179;
		public static final int view_forward=2130903180;
		public static final int view_friends=2130903181;
		public static final int view_group_detail=2130903182;
		public static final int view_invite=2130903183;
		public static final int view_invitedetail=2130903184;
		public static final int view_localinvite=2130903185;
		public static final int view_lock=2130903186;
		public static final int view_login=2130903187;
		public static final int view_logout=2130903188;
		public static final int view_lowcredit=2130903189;
		public static final int view_messages=2130903190;
		public static final int view_messages_history=2130903191;
		public static final int view_newmessage=2130903192;
		public static final int view_newrelations=2130903193;
		public static final int view_offerwall=2130903194;
		public static final int view_offerwall_adwhirl_item=2130903195;
		public static final int view_offerwall_listitem=2130903196;
		public static final int view_openinvites=2130903197;
		public static final int view_payment=2130903198;
		public static final int view_picknumber=2130903199;
		public static final int view_progress_notification=2130903200;
		public static final int view_register=2130903201;
		public static final int view_select_contact=2130903202;
		public static final int view_share_location=2130903203;
		public static final int view_startguide=2130903204;
		public static final int view_startup=2130903205;
		public static final int view_verifynumber=2130903206;
		public static final int view_videocall=2130903207;
		public static final int view_videocall_controls=2130903208;
		public static final int view_videocall_info=2130903209;
		public static final int view_videocall_slot_context=2130903210;
		public static final int view_videocall_slot_context_container=2130903211;
		public static final int view_videoplayer=2130903212;
		public static final int view_webmail_import=2130903213;
	}/////layout

	public static final class id {
		public static final int view_dialpad_section_numberheader = 2131230952;
		public static final int view_dialpad_section_numberbox = 2131230953;
		public static final int view_dialpad_section_number = 2131230955;
		public static final int view_dialpad_btn_priceinfo = 2131230954;
		public static final int view_dialpad_section_info = 2131230958;
		public static final int view_dialpad_label_credits = 2131230960;
		
		//--verifynumber
		public static final int view_verifynumber_item_info_number = 2131231156;
		public static final int view_verifynumber_title_info_number = 2131231157;
		public static final int view_verifynumber_section_enter_number = 2131231158;
		public static final int view_verifynumber_section_info = 2131231159;
		public static final int view_verifynumber_number_info = 2131231160;
		public static final int view_verifynumber_button_info_search = 2131231161;
		
		public static final int view_verifynumber_section_number = 2131231163;
		public static final int view_verifynumber_section_numberbox = 2131231162;
		public static final int view_verifynumber_edit_number = 2131231164;
		public static final int view_verifynumber_item_info_code = 2131231165;
		public static final int view_verifynumber_title_info_code = 2131231166;
		public static final int	view_verifynumber_edit_code = 2131231168;
		
		//--content layouts-- 
		public static final int view_part_header = 2131230815;
		public static final int view_part_header_buttonLeft = 2131230816;
		public static final int view_part_header_title = 2131230817;
		public static final int view_part_header_credits = 2131230818;
		public static final int view_part_header_buttonRight = 2131230819;
		public static final int view_part_content_container = 2131230828;
		
		//---dtmf---
		public static final int view_dtmf_btn_0 = 2131231227;
		public static final int view_dtmf_btn_1 = 2131231217;
		public static final int view_dtmf_btn_2 = 2131231218;
		public static final int view_dtmf_btn_3 = 2131231219;
		public static final int view_dtmf_btn_4 = 2131231220;
		public static final int view_dtmf_btn_5 = 2131231221;
		public static final int view_dtmf_btn_6 = 2131231222;
		public static final int view_dtmf_btn_7 = 2131231223;
		public static final int view_dtmf_btn_8 = 2131231224;
		public static final int view_dtmf_btn_9 = 2131231225;
		public static final int view_dtmf_btn_asterisk = 2131231226;
		public static final int view_dtmf_btn_sharp = 2131231228;
		public static final int view_startup_label_version = 2131231229;
	
		//dialogs
		public static final int view_dialog_stayonline_section1 = 2131231212;
		public static final int view_dialog_stayonline_cb_positive = 2131231213;
		public static final int view_dialog_stayonline_section2 = 2131231214;
		public static final int view_dialog_stayonline_cb_negative = 2131231215;
		
		//--lowcredit
		public static final int view_lowcredit_section_content = 2131231232;
		public static final int view_lowcredit_text_title_main = 2131231234;
		public static final int view_lowcredit_text_main = 2131231235;
		public static final int view_lowcredit_text_title_buttons = 2131231236;
		public static final int view_lowcredit_button_buy = 2131231237;
		public static final int view_lowcredit_button_earn = 2131231238;
		public static final int view_lowcredit_button_later = 2131231239;
		
		//startup screen
		public static final int view_startup_image_background = 2131231260;
		public static final int view_startup_label_loading = 2131231261;

		//start guide
	    public static final int view_startguide_section_header = 2131231231;
	    public static final int view_startguide_section_content = 2131231252;
	    public static final int view_startguide_text_welcome_header = 2131231253;
	    public static final int view_startguide_button_invite_addressbook = 2131231254;
	    public static final int view_startguide_button_later = 2131231255;
	    public static final int view_startguide_cb_allow_addressbook = 2131231256;
	    public static final int view_startguide_text_allow_addressbook = 2131231257;
	    public static final int view_startguide_link_more = 2131231259;
	    public static final int view_startguide_link_privacy = 2131231258;
		
	    
	    //select contact
	    public static final int view_selectable_contact_listitem_picture = 2131231104;
	    public static final int view_selectable_contact_listitem_title = 2131231105;
	    public static final int view_selectable_contact_listitem_checkbox_selected = 2131231106;
	    public static final int	view_selectable_contact_listitem_label_name = 2131231107;
	    
	    //facebook invite
	    public static final int view_facebook_invite_listitem_checkbox_selected = 2131230993;
	    public static final int view_facebook_invite_listitem_picture = 2131230994;
	    public static final int	view_facebook_invite_listitem_label_name = 2131230995;
	    

	    
	    //progress notification
	    public static final int view_progress_notification_icon = 2131231249;
	    public static final int view_progress_notification_text = 2131231250;
	    public static final int view_progress_notification_bar = 2131231251;
	    
	    //videocall
	    public static final int view_videocall_frame = 2131231262;
	    public static final int view_videocall_label_slow_connection = 2131231264;
	    public static final int view_videocall_img_connection_quality = 2131231266;
	    public static final int view_videocall_controls_content = 2131231267;
	    public static final int view_videocall_btn_fillscreen = 2131231268;
	    public static final int view_videocall_btn_toggle_cam = 2131231269;
	    public static final int view_videocall_btn_speaker = 2131231270;
	    public static final int view_videocall_btn_mic = 2131231271;
	    public static final int view_videocall_btn_rotate = 2131231272;
	    public static final int view_videocall_btn_hangup = 2131231273;
	    public static final int view_videocall_info_content = 2131231274;
	    public static final int view_videocall_info_label_connection = 2131231275;
	    public static final int view_videocall_info_label_fps = 2131231276;
	    public static final int view_videocall_info_label_resolution = 2131231277;
	    public static final int view_videocall_info_label_datarate = 2131231278;
	    public static final int view_videocall_info_label_encoding_time_row = 2131231279;
	    public static final int view_videocall_info_label_encoding_time = 2131231280;
	    public static final int view_videocall_info_label_lostpackets = 2131231281;
	    public static final int view_videocall_slot_context_btn_info = 2131231282;
	    public static final int view_videocall_slot_context_label_name = 2131231283;
	    public static final int view_videocall_slot_context_container = 2131231284;
	    
	    //videoplayer
	    public static final int view_videoplayer_video = 2131231285;
	    
	    public static final int view_webmail_import_webview = 2131231286;

	}/////////id
	
	public static final class string {
		/////Form Title
	    public static final int AboutTitle=2131099934;
	    public static final int ContactsFormTitle=2131099848;
	    public static final int CallmeLinkFormTitle=2131099821;
	    public static final int ChangePasswordFormTitle=2131099774;
	    
	    
	    /////AddCredit
	    public static final int AddCreditEUTitle=2131099838;
	    public static final int AddCreditEUText=2131099814;
	    
	    public static final int AddCreditPaymentTitle=2131099786;
	    public static final int AddCreditCurrencyTitle=2131099773;
	    public static final int AddCreditValueTitle=2131099867;
	    public static final int AddCreditEuro=2131099769;
	    public static final int AddCreditDollar=2131099807;
	    public static final int AddCreditdollar = 2131100339;
	    public static final int AddCreditBtn = 2131100253;
	    
	    ////Contacts
	    public static final int ContactImportError=2131099810;
	    public static final int ContactImportInviteSuccess=2131099778;
	    public static final int ContactsDeleteSuccessful=2131099935;
	    public static final int ContactsDeleteFailed=2131099936;
	    public static final int ContactsDeletePressAgain=2131099944;
	    public static final int ConfirmDeletion=2131099956;
	    public static final int Confirmdeletion=2131100302;
		public static final int ContactsdeleteSuccessful = 2131100303;
		public static final int ContactsdeleteFailed = 2131100304;
		public static final int ContactsdeletePressAgain = 2131100288;
	    public static final int ContactListStatusLocal = 2131100048;
	    public static final int ContactListStatusNotConfirmed = 2131100047;
	    public static final int ContactsAddContactBtn = 2131100267;
	    public static final int ContactsEditBtn = 2131100264;
	    //Details
	    public static final int ContactDetailsFormTitle=2131099868;
	    public static final int ContactDetailTabProfile=2131099871;
	    public static final int ContactDetailTabContact=2131099872;
	    public static final int ContactDetailTabPhone=2131099869;
	    public static final int ContactDetailTabAddress=2131099870;
		  public static final int ContactdetailsFormTitle = 2131100301;
		    public static final int ContactdetailTabProfile = 2131100292;
		    public static final int ContactdetailTabContact = 2131100293;
		    public static final int ContactdetailTabPhone = 2131100295;
		    public static final int ContactdetailTabAddress = 2131100300;
	    public static final int DetailsPaneInviteAsFriend=2131099889;
	    public static final int DetailsPanePushBtn=2131099880;
	    public static final int DetailsPaneCallBtn=2131099879;
	    public static final int DetailsPaneHome=2131099881;
	    public static final int DetailsPaneMobile=2131099816;
	    public static final int DetailsPaneOther=2131099811;
	    public static final int DetailsPanePhoneTitle = 2131100265;
	    public static final int DetailsPaneBackBtn = 2131100266;
	    public static final int Credits = 2131100268;
	    
	    
	    ///status
	    public static final int DetailsPaneStatusOnline=2131099850;
	    public static final int DetailsPaneStatusAway=2131099836;
	    public static final int DetailsPaneStatusInvisible=2131099844;
	    public static final int DetailsPaneStatusBusy=2131099875;
	    public static final int DetailsPaneStatusOffline=2131099865;
	    public static final int DetailsPaneStatusForward=2131099803;
	    
	    ///call
	    public static final int CallInPaneLabel=2131099863;
	    public static final int CallInCallTypeVideo=2131099864;
	    public static final int CallInPaneTakeAudioCallBtn=2131099782;
	    public static final int CallInPaneTakeVideoCallBtn=2131099783;
	    public static final int CallInPaneTakeCallBtn=2131099781;
	    public static final int CallInPaneRejectCallBtn=2131099884;
	    public static final int CallBarHungUp=2131099861;
	    public static final int CallBarHangUpBtn=2131099779;
	    public static final int CallBarHangUp = 2131100254;
	    public static final int CallBarBusy = 2131099801;
	    public static final int CallBarConnected = 2131099780;
	    public static final int CallBarConnectionLabel = 2131100257;
	    public static final int CallBarCreditsLabel = 2131100256;
	    public static final int CallBarDecline = 2131099887;
	    public static final int CallBardecline = 2131100340;
	    public static final int CallBarError = 2131099842;
	    public static final int CallBarName = 2131100255;
	    public static final int CallBarRinging = 2131099874;
	    public static final int Calling = 2131100104;
	    
	    public static final int CallStatFPS = 2131100061;
	    public static final int CallStatResolution = 2131100062;
	    public static final int CallStatConnection = 2131100063;
	    public static final int CallStatLostPackets = 2131100064;
	    public static final int CallStatDataRate = 2131100065;
	    public static final int CallStatEncodingTime = 2131100066;
	    
	    public static final int CallHistoryClearConfirmationTitle = 2131099913;
	    public static final int CallHistoryClearedMessage = 2131099945;
	    public static final int CallHistoryLabelMissed = 2131099911;
	    public static final int CallHistoryLabelUnknown = 2131099912;
	    public static final int ChatHistoryClearConfirmationTitle = 2131099914;
		public static final int ChatSendBtn = 2131100248;
	    public static final int ContextMenuCallSectionContact = 2131100005;
	    public static final int ContextMenuCallSectionProfile = 2131100004;
	    public static final int CodecBenchmarkWaitMessage = 2131100247;
	    
	    ///Buttons
	    public static final int ButtonVerifyNumber = 2131099946;
	    public static final int ButtonOk = 2131099947;
	    public static final int ButtonCancel = 2131099948;
	    public static final int ButtonClose = 2131099949;
	    public static final int ButtonYes = 2131099950;
	    public static final int ButtonNo = 2131099951;
	    public static final int ButtonNext = 2131099952;
	    public static final int ButtonPrev = 2131099953;
	    public static final int ButtonConfirm = 2131099954;
	    public static final int ChekboxUseAsDefault = 2131099955;
	    public static final int ChekboxUseAsdefault = 2131100277;
	    public static final int BaseTabActivityPressBackAgain = 2131099943;
	    
	    ///calllink
	    public static final int CallmeLinkActivate = 2131099822;
	    public static final int CallmeLinkValue = 2131099823;
	    public static final int CallmeLinkInfo = 2131099824;
	    public static final int CallmeLinkActivated = 2131099825;
	    public static final int CallmeLinkDeactivated = 2131099826;
	    public static final int CallmeLinkdeactivated = 2131100337;
	    
	    ///change password
	    public static final int ChangePasswordNewPasswordLabel = 2131099817;
	    public static final int ChangePasswordOldPasswordLabel = 2131099818;
	    public static final int ChangePasswordRetypeLabel = 2131099873;
	    public static final int ChangePasswordSuccess = 2131099802;
	    
	    /////AddContact
	    public static final int AddContactCountry=2131099819;
	    public static final int AddContactStreet=2131099809;
	    public static final int AddContactCity=2131099805;
	    public static final int AddContactZipCode=2131099892;
	    public static final int AddContactEmail=2131099798;
	    public static final int AddContactSaveBtn=2131099763;
	    public static final int AddContactFirstName=2131099775;
	    public static final int AddContactLastName=2131099785;
	    
	    public static final int AddContactMobile=2131099846;
	    public static final int AddContactOther=2131099800;
	    public static final int AddContactHome=2131099862;
	    public static final int AddContactWork=2131099854;
	}//////

}
