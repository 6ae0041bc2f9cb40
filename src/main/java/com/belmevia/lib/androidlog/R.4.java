package com.belmevia.lib.androidlog;

public final class R {

	public static final class id {
		
		public static final int panelHandle = 0x7f080011;
		public static final int slide = 0x7f080014;
		public static final int handle = 0x7f080013;
		
		public static final int slider_contact_action_panel = 0x7f08001e;
		public static final int slider_contact_action_content = 0x7f08001f;
		public static final int tab_image =0x7f08001d; 
		
		 
		public static final int slider_context_contact_action_header_section = 0x7f080020;
		public static final int slider_context_contact_action_header_label_title = 0x7f080021;
		public static final int slider_context_contact_action_button_video = 0x7f080023;
		public static final int slider_context_contact_action_button_call = 0x7f080024;
		public static final int slider_context_contact_action_button_msg = 0x7f080025;
		public static final int slider_context_contact_action_phoneNumberListView = 0x7f080026;
		
		public static final int slider_context_groupcall_action_header_section = 0x7f080027;
		public static final int slider_context_groupcall_action_header_label_title = 0x7f080028;
		public static final int slider_context_groupcall_action_member_listview = 0x7f080029;
		
		public static final int slider_notification_context_header_section = 0x7f08002a;
		public static final int slider_notification_context_header_label_title = 0x7f08002b;
		public static final int slider_notification_context_picture = 0x7f08002c;
		public static final int slider_notification_context_bubble = 0x7f08002d;
		public static final int slider_notification_context_message = 0x7f08002e;
		public static final int slider_notification_context_button_video = 0x7f08002f;
		public static final int slider_notification_context_button_call = 0x7f080030;
		public static final int slider_notification_context_button_msg = 0x7f080031;
		
		public static final int view_callpane = 0x7f080015;
		public static final int view_callpane_header_label_title = 0x7f080089;
		
		public static final int spinner = 0x7f080046;
		public static final int textbox = 0x7f080047;
		public static final int textview = 0x7f080048;
		public static final int label = 0x7f08003a;
		
		public static final int dialpad_button_info_search = 0x7f0800ec;
		public static final int dialpad_edit_number = 0x7f0800ed;
		public static final int dialpad_label_number_info = 0x7f0800ef;
		public static final int dialpad_section_numberbuttons = 0x7f0800f1;
		
		public static final int dialpad_button_1 = 0x7f0800f2;
		public static final int dialpad_button_2 = 0x7f0800f3;
		
		public static final int dialpad_button_3 = 0x7f0800f4;
		public static final int dialpad_button_4 = 0x7f0800f5;
		public static final int dialpad_button_5 = 0x7f0800f6;
		public static final int dialpad_button_6 = 0x7f0800f7;
		public static final int dialpad_button_7 = 0x7f0800f8;
		public static final int dialpad_button_8 = 0x7f0800f9;
		public static final int dialpad_button_9 = 0x7f0800fa;
		public static final int dialpad_button_addsign = 0x7f0800fb;
		public static final int dialpad_button_delete = 0x7f0800fd;
		public static final int dialpad_button_contacts = 0x7f0800fe;
		public static final int dialpad_button_call = 0x7f0800ff;
		public static final int dialpad_button_assist = 0x7f080100;
		

		public static final int normal = 0x7f080004;
		public static final int italic = 0x7f080006;
		public static final int top = 0x7f080000;
		public static final int right = 0x7f080003;
		public static final int left = 0x7f080002;
		
		public static final int edit_profile_picture = 0x7f080101;
		public static final int edit_profile_section_name = 0x7f080102;
		public static final int edit_profile_picture_overlay = 0x7f080103;
		public static final int edit_profile_edit_firstname = 0x7f080104;
		public static final int edit_profile_edit_lastname = 0x7f080105;
		public static final int edit_profile_edit_email = 0x7f080106;
		public static final int edit_profile_button_changePassword = 0x7f080107;
		public static final int edit_profile_button_callmelink= 0x7f080108;
		public static final int edit_profile_button_callForward = 0x7f080109;
		public static final int edit_profile_button_manage_did = 0x7f08010a;
		public static final int edit_profile_button_own_number = 0x7f08010b;
		public static final int edit_profile_edit_phoneWork = 0x7f08010c;
		public static final int edit_profile_edit_phoneMobile = 0x7f08010d;
		public static final int edit_profile_edit_phoneHome = 0x7f08010e;
		public static final int edit_profile_edit_phoneOther = 0x7f08010f;
		
		public static final int gallery1 = 0x7f080008;
		public static final int video_view = 0x7f080009;
		public static final int scrollView1 = 0x7f08000b;
		public static final int header = 0x7f08000a;
		public static final int row_email = 0x7f08000c;
		public static final int row_first = 0x7f08000d;
		public static final int row_last = 0x7f08000e;
		public static final int row_status = 0x7f08000f;
		public static final int surface_video = 0x7f08021f;
		
		public static final int surface_preview = 0x7f080221;
		
		public static final int offer_section_info = 0x7f080209;
		public static final int offer_image_picture = 0x7f080208;
		public static final int offer_section_type_decoration = 0x7f08020a;
		public static final int offer_text_name = 0x7f08020b;
		public static final int offer_text_reward = 0x7f08020c;
		public static final int offer_text_free = 0x7f08020d;
		public static final int offer_text_description = 0x7f08020e;
		public static final int offer_image_type = 0x7f08020f;
		public static final int offer_provider_acronym  = 0x7f080210;
		
		public static final int radiogroup = 0x7f080044;
		public static final int std_button_sms = 0x7f080045;
		public static final int progress = 0x7f080237;
		public static final int std_list_complex_title = 0x7f080033;
		public static final int std_list_complex_caption = 0x7f080034;
		public static final int std_input_text_dialog_edittext = 0x7f080037;
		public static final int std_input_text_dialog_button_negative = 0x7f080038;
		public static final int std_input_text_dialog_button_positive = 0x7f080039;
		public static final int std_labeled_button_text = 0x7f08003b;
		
		public static final int std_login_dialog_label_email = 0x7f08003d;
		public static final int std_login_dialog_edit_email = 0x7f08003e;
		public static final int std_login_dialog_label_password = 0x7f08003f;
		public static final int std_login_dialog_edit_password = 0x7f080040;
		public static final int std_login_dialog_check_remember = 0x7f080041;
		public static final int std_login_dialog_button_negative = 0x7f080042;
		public static final int std_login_dialog_button_positive = 0x7f080043;
		
		public static final int std_label_validation_hint = 0x7f08004c;
		public static final int view_about_image_logo = 0x7f08004d;
		public static final int view_about_label_version = 0x7f08004e;
		public static final int view_about_text = 0x7f08004f;
		
		public static final int view_audio_record_label_recording = 0x7f080050;
		public static final int view_audio_record_label_time = 0x7f080051;
		public static final int view_audio_record_section_buttons = 0x7f080053;
		public static final int view_audio_record_image_mic = 0x7f080054;
		public static final int view_audio_record_amplitude = 0x7f080055;
		public static final int view_audio_record_btn_submit = 0x7f080056;
		public static final int linearLayout1 = 0x7f080057;
		public static final int view_audio_record_btn_record = 0x7f080058;
		public static final int view_audio_record_btn_play = 0x7f080059;
		
		public static final int relativeLayout1 = 0x7f080052;
		
		public static final int view_backgroundtask_item_title = 0x7f08005b;

		public static final int view_backgroundtask_item_progressbar = 0x7f08005c;
		public static final int view_backgroundtask_item_divider = 0x7f08005d;
		public static final int view_backgroundtasks_content = 0x7f08005e;
		
		
		public static final int view_base_section_search = 0x7f080064;
		public static final int view_base_button_search_left = 0x7f080065;
		public static final int view_base_edit_search = 0x7f080066;
		public static final int view_base_button_search_right = 0x7f080067;
		public static final int view_base_section_filter_display = 0x7f080068;
		public static final int view_base_filter_image_filter = 0x7f080069;
		public static final int view_base_filter_label_text = 0x7f08006a;
		public static final int view_base_filter_btn_delete = 0x7f08006b;
		public static final int view_base_button_search = 0x7f08006e;
		public static final int view_base_search = 0x7f08006f;
		public static final int view_base_adwhirl_container = 0x7f08006d;
		
		public static final int view_callin = 0x7f080070;
		public static final int view_callin_header_id = 0x7f080071;
		public static final int view_callin_main_content = 0x7f080072;
		public static final int view_callin_picture_caller = 0x7f080073;
		public static final int view_callin_label_caller = 0x7f080074;
		public static final int view_callin_btn_reject = 0x7f080076;
		public static final int view_callin_btn_take_audio = 0x7f080075;
		public static final int view_callin_btn_take_video = 0x7f080077;
		public static final int view_callin_section_header = 0x7f080078;
		
		public static final int view_callbar_main_content = 0x7f08007b;
		public static final int view_callbar_section_callee = 0x7f08007c;
		public static final int view_callbar_picture_callee = 0x7f08007d;
		public static final int view_callbar_label_callee = 0x7f08007e;
		public static final int view_callbar_info_label_status = 0x7f080080;
		public static final int view_callbar_info_label_duration = 0x7f080081;
		public static final int view_callbar_info_label_credits = 0x7f080082;
		
		public static final int view_callbar_separator = 0x7f080083;
		
		public static final int view_callbar_section_buttons = 0x7f080084;
		public static final int view_callbar_cb_speaker = 0x7f080086;
		public static final int view_callbar_cb_mic = 0x7f080087;
		public static final int view_callbar_button_dtmf = 0x7f080085;
		public static final int view_callbar_button_groupinfo = 0x7f080088;
		
		public static final int view_callbar_header_btn_minimize = 0x7f08008a;
		
		public static final int view_callbar_btn_hang_up = 0x7f08007a;
		
		public static final int view_callpane_info = 0x7f08007f;	
		
		public static final int view_callpane_content_id = 0x7f080079;
		
		public static final int view_content_addfriend_section_info = 0x7f08008b;
		public static final int view_content_addfriend_label_info = 0x7f08008c;
		public static final int view_content_addfriend_label_infotext = 0x7f08008d;
		public static final int view_content_addfriend_edit_friend = 0x7f08008e;
		
		public static final int view_content_board_list = 0x7f08008f;
		
		public static final int view_content_board_listitem_picture_user = 0x7f080090;
		
		public static final int view_content_board_listitiem_content = 0x7f080091;
		
		public static final int view_content_call_history_callsListView = 0x7f080092;
		public static final int view_content_call_history_icon_callicon = 0x7f080093;
		public static final int view_content_call_history_picture = 0x7f080094;
		public static final int view_content_call_history_list_item_label_name = 0x7f080095;
		public static final int view_content_call_history_list_item_label_time = 0x7f080096;
		public static final int view_content_call_history_list_item_label_duration = 0x7f080097; 
		public static final int view_content_call_history_list_item_label_missed = 0x7f080098;
		
		public static final int view_content_callmelink_label_info = 0x7f08009e;
		public static final int view_content_callmelink_label_infotext = 0x7f08009f;
		
		public static final int view_content_contact_section_main = 0x7f0800a4;
		public static final int view_content_contact_section_flip = 0x7f0800c0;
		public static final int view_content_contact_detail_tab_phone = 0x7f0800d1;
		public static final int view_content_contact_detail_tab_address = 0x7f0800d2;
		
		public static final int view_content_contact_button_invite = 0x7f0800de;
		
		
		public static final int view_content_contacts_contactsListView = 0x7f0800df;
		public static final int view_content_contacts_list_item_mainview = 0x7f0800e0;
		public static final int view_content_contacts_list_item_btn_delete = 0x7f0800e1;
		public static final int view_content_contacts_list_item_checkbox = 0x7f0800e2;
		public static final int view_content_contacts_list_item_picture = 0x7f0800e3;
		public static final int view_content_contacts_list_item_title = 0x7f0800e4;
		public static final int view_content_contacts_list_item_status = 0x7f0800e5;
		public static final int view_content_contacts_list_item_icon_favorite = 0x7f0800e6;
		public static final int view_content_contacts_list_item_open = 0x7f0800e7;
		
		public static final int view_content_facebookinvite_listView = 0x7f080110;

		public static final int view_content_forgotpassword_section_info = 0x7f080114;
		public static final int view_content_forgotpassword_label_info = 0x7f080115;
		public static final int view_content_forgotpassword_label_infotext = 0x7f080116;
		public static final int view_content_forgotpassword_section_input = 0x7f080117;
		public static final int view_content_forgotpassword_edit_email = 0x7f080118;
		
		public static final int view_content_forward_label_info = 0x7f08011e;
		public static final int view_content_forward_label_infotext = 0x7f08011f;
		
		public static final int view_content_forward_labeled_onoff_rg_onoff = 0x7f080120;
		public static final int view_content_forward_labeled_onoff_radio_on = 0x7f080121;
		public static final int view_content_forward_labeled_onoff_radio_off = 0x7f080122;
		
		public static final int view_content_group_detail_section_user = 0x7f080123;
		public static final int view_content_group_detail_section_header = 0x7f080124;
		public static final int view_content_group_detail_section_picture = 0x7f080125;
		public static final int view_content_group_detail_image_picture = 0x7f080126;
		public static final int view_content_group_detail_section_name = 0x7f080127;
		public static final int view_content_group_detail_combined_name = 0x7f080128;
		public static final int view_content_group_detail_scroll_name = 0x7f080129;
		public static final int view_content_group_detail_label_user_name = 0x7f08012a;
		public static final int view_content_group_detail_label_user_name_edit = 0x7f08012b;
		public static final int view_content_group_detail_label_user_status = 0x7f08012d;
		public static final int view_content_group_detail_label_moderator = 0x7f08012c;
		public static final int view_content_group_detail_button_video = 0x7f08012e;
		public static final int view_content_group_detail_button_call = 0x7f08012f;
		public static final int view_content_group_detail_button_msg = 0x7f080130;
		public static final int view_content_group_detail_contactsListView = 0x7f080131;
		
		
		public static final int view_content_invitedetail_section_from = 0x7f080138;
		public static final int view_content_invitedetail_from_title = 0x7f080139;
		public static final int view_content_invitedetail_from_name = 0x7f08013a;
		public static final int view_content_invitedetail_from_email = 0x7f08013b;
		public static final int view_content_invitedetail_section_message = 0x7f08013c;
		public static final int view_content_invitedetail_message_tite = 0x7f08013d;
		public static final int view_content_invitedetail_message_text = 0x7f08013e;
		public static final int view_content_invitedetail_btn_reject = 0x7f08013f;
		public static final int view_content_invitedetail_btn_accept = 0x7f080140;
		
		public static final int view_content_label_eutext = 0x7f08019c;
		
		public static final int view_content_localinvite_listView = 0x7f080141;
		public static final int view_content_localinvite_list_item_checkbox_selected = 0x7f080142;
		public static final int view_content_localinvite_list_item_title = 0x7f080143;
		public static final int view_content_localinvite_list_item_label_name = 0x7f080144;
		public static final int view_content_localinvite_list_item_label_email = 0x7f080145;
		
		public static final int view_content_logout_imge = 0x7f08014d;
		public static final int view_content_logout_btn_logout = 0x7f08014e;
		
		public static final int view_content_messages_messagesListView = 0x7f080150;
		public static final int view_content_messages_btn_select_contact = 0x7f08014f;

		public static final int view_content_messages_messagesHistoryListView = 0x7f080151;
		public static final int view_content_messages_history_chatinput = 0x7f080152;
		public static final int view_content_messages_history_chatinput_smsheader = 0x7f080153;
		public static final int view_content_messages_history_chatinput_smsindicator = 0x7f080154;
		public static final int view_content_messages_history_chatinput_priceinfo = 0x7f080155;
		public static final int view_content_messages_history_chatinput_charcount = 0x7f080156;
		public static final int view_content_messages_history_chatinput_button_send_wrapper = 0x7f080157;
		public static final int view_content_messages_history_chatinput_button_send = 0x7f080158;
		public static final int view_content_messages_history_chatinput_edit_message = 0x7f080159;
		public static final int view_content_messages_history_list_item_header = 0x7f08015a;
		public static final int view_content_messages_history_list_item_header_number = 0x7f08015b;
		public static final int view_content_messages_history_list_item_call_content = 0x7f08015c;
		public static final int view_content_messages_history_list_item_call_videocall = 0x7f08015d;
		public static final int view_content_messages_history_list_item_call_call = 0x7f08015e;
		public static final int view_content_messages_history_list_item_call_msg = 0x7f08015f;
		public static final int view_content_messages_history_list_item_footer = 0x7f080160;
		public static final int view_content_messages_history_list_item_status = 0x7f080163;
		public static final int view_content_messages_history_list_item_rich_progress = 0x7f080164;
		public static final int view_content_messages_history_list_item_rich_content = 0x7f080165;
		public static final int view_content_messages_history_list_item_rich_section_image = 0x7f080166;
		public static final int view_content_messages_history_list_item_rich_image = 0x7f080167;
		public static final int view_content_messages_history_list_item_rich_overlay = 0x7f080168;
		public static final int view_content_messages_history_list_item_rich_idle = 0x7f080169;
		public static final int view_content_messages_history_list_item_rich_btn_download = 0x7f08016b;
		public static final int view_content_messages_history_list_item_rich_text = 0x7f08016a;
		public static final int view_content_messages_history_list_item_bubble = 0x7f080161;
		public static final int view_content_messages_history_list_item_text = 0x7f08016c;
		
		
		public static final int view_content_messages_list_item_picture = 0x7f08016d;
		public static final int view_content_messages_list_item_title = 0x7f08016e;
		public static final int view_content_messages_list_item_contact = 0x7f08016f;
		public static final int view_content_messages_list_item_number = 0x7f080170;
		public static final int view_content_messages_list_item_timestamp = 0x7f080171;
		public static final int view_content_messages_list_item_sms = 0x7f080172;
		public static final int view_content_messages_list_item_icon_newmessage = 0x7f080173;
		
		
		public static final int view_content_newmessage_label_to = 0x7f080174;
		public static final int view_content_newmessage_label_name = 0x7f080175;
		public static final int view_content_newmessage_label_number = 0x7f080176;
		public static final int view_content_newmessage_section_share = 0x7f080177;
		public static final int view_content_newmessage_btn_share_facebook = 0x7f080178;
		public static final int view_content_newmessage_chatinput = 0x7f080179;
		public static final int view_content_newmessage_smsheader = 0x7f08017a;
		public static final int view_content_newmessage_priceinfo = 0x7f08017b;
		public static final int view_content_newmessage_charcount = 0x7f08017c;
		public static final int view_content_newmessage_button_send = 0x7f08017d;
		public static final int view_content_newmessage_edit_message = 0x7f08017e;
		
		public static final int view_content_newrelations_listView = 0x7f08017f;
		
		public static final int view_content_openinvites_listView = 0x7f080187;
		public static final int view_content_openinvites_list_item_title = 0x7f080189;
		public static final int view_content_openinvites_list_item_btn_reject = 0x7f080188;
		public static final int view_content_openinvites_list_item_btn_accept = 0x7f08018a;
		public static final int view_content_openinvites_list_item_label_name = 0x7f08018b;
		public static final int view_content_openinvites_list_item_label_message = 0x7f08018c;
		public static final int view_content_openinvites_listView_btn_invite = 0x7f080186; 
		
		
		public static final int view_content_payment_item_payment = 0x7f08018d;
		public static final int view_content_payment_item_currency = 0x7f080190;
		public static final int view_content_payment_item_amount = 0x7f080195;
		
		public static final int view_content_payment_label_payment = 0x7f08018e;
		public static final int view_content_payment_label_currency = 0x7f080191;
		
		public static final int view_content_payment_rg_currency = 0x7f080192;
		public static final int view_content_payment_radio_euro = 0x7f080193;
		public static final int view_content_payment_radio_dollar = 0x7f080194;
		
		public static final int view_content_payment_rg_amount = 0x7f080197;
		public static final int view_content_payment_value = 0x7f080196;
		public static final int view_content_payment_radio_amount_10 = 0x7f080198;
		public static final int view_content_payment_radio_amount_20 = 0x7f080199;
		public static final int view_content_payment_radio_amount_30 = 0x7f08019a;
		
		public static final int view_content_payment_label_euresidents = 0x7f08019b;
		public static final int view_content_payment_image_providers = 0x7f08018f;
		
		
		public static final int view_content_picknumber_edit_to = 0x7f08019d;
		
		public static final int view_content_picknumber_listview = 0x7f08019e;
		
		public static final int view_content_share_location_mapview = 0x7f0801b1;
		public static final int view_content_share_location_address = 0x7f0801b0;
		public static final int view_content_share_location_btn_send = 0x7f0801b2;
		public static final int view_content_share_location_places_list = 0x7f0801b3;
		
		public static final int verifynumber_text_info_code = 0x7f0801bf;
		
		public static final int view_context_menu_call_header_label_title = 0x7f0801c1;
		public static final int view_context_menu_call_phoneNumberListView = 0x7f0801c2;
		
		public static final int view_country_selection_list = 0x7f0801cb;
		public static final int view_country_selection_section_bottom = 0x7f0801ca;
		public static final int view_country_selection_cb_default = 0x7f0801cc;
		
		public static final int view_country_selection_edit_search = 0x7f0801cd;
		
		
		public static final int view_area_selection_list = 0x7f0801c4;
		
		public static final int view_area_selection_section_bottom = 0x7f0801c3;
		
		public static final int view_area_selection_edit_search = 0x7f0801c5;
		
		
		public static final int view_dialog_choice_list = 0x7f0801c7;
		public static final int view_dialog_choice_section_button = 0x7f0801c8;
		
		public static final int view_dialog_choice_button_cancel = 0x7f0801c9;
		
		
		public static final int view_dialog_dialassist_edit_area = 0x7f0801d0;
		
		public static final int view_dialog_dialassist_edit_country = 0x7f0801cf;
		public static final int view_dialog_dialassist_edit_local = 0x7f0801d1;
		public static final int view_dialog_dialassist_number_info = 0x7f0801d2;
		public static final int view_dialog_dialassist_section_info = 0x7f0801d3;
		public static final int view_dialog_dialassist_label_info = 0x7f0801d4;
		public static final int view_dialog_dialassist_label_infotext = 0x7f0801d5;
		
		public static final int view_dialog_offerwall_button_prev = 0x7f0801d6;
		
		public static final int view_dialog_offerwall_label_page = 0x7f0801d7;
		
		public static final int view_dialog_offerwall_button_next = 0x7f0801d8;
		
		public static final int view_dialog_offerwall_text_status = 0x7f080184;
		public static final int view_dialog_offerwall_list = 0x7f080185;
		public static final int view_dialog_offerwall_webview = 0x7f0801e1;
		
		
		public static final int view_dialog_offerwall_webview_other  = 0x7f0801d9;
		
		
		public static final int view_dialog_hint_title_divider 		= 0x7f0801da;
		public static final int view_dialog_hint_section_text 		= 0x7f0801db;
		
		public static final int view_dialog_hint_text 				= 0x7f0801dc;
		public static final int view_dialog_hint_section_buttons 	= 0x7f0801dd;
		public static final int view_dialog_hint_check_showagain    = 0x7f0801de;
		public static final int view_dialog_hint_button_close       = 0x7f0801df;
		public static final int view_dialog_hint_button_positive    = 0x7f0801e0;

		
		public static final int main_tab_scrollview = 0x7f08001c;   
		public static final int divider_top = 0x7f080022;
		public static final int divider = 0x7f0801e2; 
		public static final int list_item_content = 0x7f080162; 
		public static final int list_item_title = 0x7f08003c;  
		public static final int list_header_title = 0x7f080017;

		public static final int view_dialog_radiochoice_section1 = 0x7f0801e3;    

		public static final int view_dialog_radiochoice_cb_positive = 0x7f0801e4;     
		public static final int view_dialog_radiochoice_title1 = 0x7f0801e5;     
		public static final int view_dialog_radiochoice_summary1 = 0x7f0801e6;        

		public static final int view_dialog_radiochoice_section2 = 0x7f0801e7;      
		public static final int view_dialog_radiochoice_cb_negative = 0x7f0801e8;      
		public static final int view_dialog_radiochoice_title2 = 0x7f0801e9;      

		public static final int view_dialog_radiochoice_summary2 = 0x7f0801ea;        
		public static final int view_dialog_radiochoice_button_ok = 0x7f0801eb;    


		public static final int view_dialog_stayonline_button_ok = 0x7f0801f0;     

	}
}
