package com.telnevex.lib.c2call;

public final class R {

	public static final class id {

		public static final int view_callpane = 2131230741;
		
		public static final int view_context_menu_call_header_label_title = 2131231169;
		public static final int view_context_menu_call_phoneNumberListView = 2131231170;
		
		public static final int slider_contact_action_content = 2131230751;
		public static final int slider_contact_action_panel = 2131230750;
		public static final int slider_context_contact_action_button_call = 2131230756;
		public static final int slider_context_contact_action_button_msg = 2131230757;
		public static final int slider_context_contact_action_button_video = 2131230755;
		public static final int slider_context_contact_action_header_label_title = 2131230753;
		public static final int slider_context_contact_action_header_section = 2131230752;
		public static final int slider_context_contact_action_phoneNumberListView = 2131230758;
		
		public static final int slider_context_groupcall_action_header_label_title = 2131230760;
		public static final int slider_context_groupcall_action_header_section = 2131230759;
		public static final int slider_context_groupcall_action_member_listview = 2131230761;
		
		public static final int slider_notification_context_bubble = 2131230765;
		public static final int slider_notification_context_button_call = 2131230768;
		public static final int slider_notification_context_button_msg = 2131230769;
		public static final int slider_notification_context_button_video = 2131230767;
		public static final int slider_notification_context_header_label_title = 2131230763;
		public static final int slider_notification_context_header_section = 2131230762;
		public static final int slider_notification_context_message = 2131230766;
		public static final int slider_notification_context_picture = 2131230764;
				
		public static final int view_dialog_choice_button_cancel = 2131231177;
		public static final int view_dialog_choice_list = 2131231175;
		public static final int view_dialog_choice_section_button = 2131231176;
		public static final int view_dialog_radiochoice_cb_negative = 2131231208;
		public static final int view_dialog_radiochoice_cb_positive = 2131231204;
		public static final int view_dialog_radiochoice_section1 = 2131231203;
		public static final int view_dialog_radiochoice_section2 = 2131231207;
		public static final int view_dialog_radiochoice_summary1 = 2131231206;
		public static final int view_dialog_radiochoice_summary2 = 2131231210;
		public static final int view_dialog_radiochoice_title1 = 2131231205;
		public static final int view_dialog_radiochoice_title2 = 2131231209;
			
		public static final int dialpad_button_1 = 2131230962;
		public static final int dialpad_button_2 = 2131230963;
		public static final int dialpad_button_3 = 2131230964;
		public static final int dialpad_button_4 = 2131230965;
		public static final int dialpad_button_5 = 2131230966;
		public static final int dialpad_button_6 = 2131230967;
		public static final int dialpad_button_7 = 2131230968;
		public static final int dialpad_button_8 = 2131230969;
		public static final int dialpad_button_9 = 2131230970;
		public static final int dialpad_button_addsign = 2131230971;
		public static final int dialpad_button_assist = 2131230976;
		public static final int dialpad_button_call = 2131230975;
		public static final int dialpad_button_contacts = 2131230974;
		public static final int dialpad_button_delete = 2131230973;
		public static final int dialpad_button_info_search = 2131230956;
		public static final int dialpad_edit_number = 2131230957;
		public static final int dialpad_label_number_info = 2131230959;
		public static final int dialpad_section_numberbuttons = 2131230961;
		
		public static final int view_dialog_offerwall_button_next = 2131231192;
		public static final int view_dialog_offerwall_button_prev = 2131231190;
		public static final int view_dialog_offerwall_label_page = 2131231191;
		public static final int view_dialog_offerwall_list = 2131231109;
		public static final int view_dialog_offerwall_text_status = 2131231108;
		public static final int view_dialog_offerwall_webview = 2131231201;
		public static final int view_dialog_offerwall_webview_other = 2131231193;
		
		public static final int view_dialog_hint_button_close = 2131231199;
		public static final int view_dialog_hint_button_positive = 2131231200;
		public static final int view_dialog_hint_check_showagain = 2131231198;
		public static final int view_dialog_hint_section_buttons = 2131231197;
		public static final int view_dialog_hint_section_text = 2131231195;
		public static final int view_dialog_hint_text = 2131231196;
		public static final int view_dialog_hint_title_divider = 2131231194;
		
		public static final int video_view = 2131230729;
		public static final int gallery1 = 2131230728;
		public static final int italic = 2131230726;
		public static final int left = 2131230722;
		public static final int normal = 2131230724;
		public static final int right = 2131230723;
		public static final int top = 2131230720;
		
		public static final int edit_profile_button_callForward = 2131230985;
		public static final int edit_profile_button_callmelink = 2131230984;
		public static final int edit_profile_button_changePassword = 2131230983;
		public static final int edit_profile_button_manage_did = 2131230986;
		public static final int edit_profile_button_own_number = 2131230987;
		public static final int edit_profile_edit_email = 2131230982;
		public static final int edit_profile_edit_firstname = 2131230980;
		public static final int edit_profile_edit_lastname = 2131230981;
		public static final int edit_profile_edit_phoneHome = 2131230990;
		public static final int edit_profile_edit_phoneMobile = 2131230989;
		public static final int edit_profile_edit_phoneOther = 2131230991;
		public static final int edit_profile_edit_phoneWork = 2131230988;
		public static final int edit_profile_picture = 2131230977;
		public static final int edit_profile_picture_overlay = 2131230979;
		public static final int edit_profile_section_name = 2131230978;
		
		public static final int textview = 2131230792;
		
		public static final int label = 2131230778;
		public static final int textbox = 2131230791;
		public static final int radiogroup = 2131230788;
		public static final int spinner = 2131230790;
		
		public static final int header = 2131230730;
		public static final int list_header_title = 2131230743;
		public static final int list_item_content = 2131231074;
		public static final int list_item_title = 2131230780;
		public static final int scrollView1 = 2131230731;
		public static final int linearLayout1 = 2131230807;
		public static final int relativeLayout1 = 2131230802;
		public static final int std_input_text_dialog_button_negative = 2131230776;
		public static final int std_input_text_dialog_button_positive = 2131230777;
		public static final int std_input_text_dialog_edittext = 2131230775;
		public static final int std_labeled_button_text = 2131230779;
		
		public static final int row_first = 2131230733;
		public static final int row_last = 2131230734;
		public static final int row_email = 2131230732;
		public static final int row_status = 2131230735;
		
		public static final int progress = 2131231287;
		public static final int surface_preview = 2131231265;
		public static final int surface_video = 2131231263;
		
		public static final int view_callin = 2131230832;
		public static final int view_callin_header_id = 2131230833;
		public static final int view_callin_main_content = 2131230834;
		public static final int view_callin_picture_caller = 2131230835;
		public static final int view_callin_label_caller = 2131230836;
		public static final int view_callin_btn_take_audio = 2131230837;
		public static final int view_callin_btn_reject = 2131230838;
		public static final int view_callin_btn_take_video = 2131230839;
		public static final int view_callin_section_header = 2131230840;
		
		public static final int view_callbar_main_content = 2131230843;
		public static final int view_callbar_section_callee = 2131230844;
		public static final int view_callbar_picture_callee = 2131230845;
		public static final int view_callbar_label_callee = 2131230846;
		public static final int view_callbar_info_label_status = 2131230848;
		public static final int view_callbar_info_label_duration = 2131230849;
		public static final int view_callbar_info_label_credits = 2131230850;
		public static final int view_callbar_separator = 2131230851;
		public static final int view_callbar_section_buttons = 2131230852;
		public static final int view_callbar_button_dtmf = 2131230853;
		public static final int view_callbar_cb_speaker = 2131230854;
		public static final int view_callbar_cb_mic = 2131230855;
		public static final int view_callbar_button_groupinfo = 2131230856;
		public static final int view_callbar_btn_hang_up = 2131230842;
		public static final int view_callbar_header_btn_minimize = 2131230858;
		
		public static final int view_callpane_content_id = 2131230841;
		public static final int view_callpane_header_label_title = 2131230857;
		public static final int view_callpane_info = 2131230847;
		
		public static final int view_content_addfriend_section_info = 2131230859;
		public static final int view_content_addfriend_label_info = 2131230860;
		public static final int view_content_addfriend_label_infotext = 2131230861;
		public static final int view_content_addfriend_edit_friend = 2131230862;
		
		public static final int view_content_forgotpassword_section_info = 2131230996;
		public static final int view_content_forgotpassword_label_info = 2131230997;
		public static final int view_content_forgotpassword_label_infotext = 2131230998;
		public static final int view_content_forgotpassword_section_input = 2131230999;
		public static final int view_content_forgotpassword_edit_email = 2131231000;
		
		public static final int view_content_callmelink_label_info = 2131230878;
		public static final int view_content_callmelink_label_infotext = 2131230879;
		
		public static final int view_content_forward_label_info = 2131231006;
		public static final int view_content_forward_label_infotext = 2131231007;
		public static final int view_content_forward_labeled_onoff_rg_onoff = 2131231008;
		public static final int view_content_forward_labeled_onoff_radio_on = 2131231009;
		public static final int view_content_forward_labeled_onoff_radio_off = 2131231010;
		
		public static final int view_content_board_list = 2131230863;
		public static final int view_content_board_listitem_picture_user = 2131230864;
		public static final int view_content_board_listitiem_content = 2131230865;
		
		public static final int view_content_contacts_contactsListView = 2131230943;
		public static final int view_content_contacts_list_item_mainview = 2131230944;
		public static final int view_content_contacts_list_item_btn_delete = 2131230945;
		public static final int view_content_contacts_list_item_checkbox = 2131230946;
		public static final int view_content_contacts_list_item_picture = 2131230947;
		public static final int view_content_contacts_list_item_title = 2131230948;
		public static final int view_content_contacts_list_item_status = 2131230949;
		public static final int view_content_contacts_list_item_icon_favorite = 2131230950;
		public static final int view_content_contacts_list_item_open = 2131230951;
		
		public static final int view_content_logout_btn_logout = 2131231054;
		public static final int view_content_logout_imge = 2131231053;
		
		public static final int view_content_payment_image_providers = 2131231119;
		public static final int view_content_payment_label_payment = 2131231118;
		public static final int view_content_payment_item_payment = 2131231117;
		public static final int view_content_payment_label_currency = 2131231121;
		public static final int view_content_payment_item_currency = 2131231120;
		public static final int view_content_payment_rg_currency = 2131231122;
		public static final int view_content_payment_radio_euro = 2131231123;
		public static final int view_content_payment_radio_dollar = 2131231124;
		public static final int view_content_payment_label_euresidents = 2131231131;
		public static final int view_content_payment_item_amount = 2131231125;
		public static final int view_content_payment_value = 2131231126;
		public static final int view_content_payment_rg_amount = 2131231127;
		public static final int view_content_payment_radio_amount_10 = 2131231128;
		public static final int view_content_payment_radio_amount_20 = 2131231129;
		public static final int view_content_payment_radio_amount_30 = 2131231130;
		
		public static final int view_content_picknumber_edit_to = 2131231133;
		public static final int view_content_picknumber_listview = 2131231134;
		
		public static final int view_content_call_history_callsListView = 2131230866;
		public static final int view_content_call_history_picture = 2131230868;
		public static final int view_content_call_history_list_item_label_name = 2131230869;
		public static final int view_content_call_history_list_item_label_time = 2131230870;
		public static final int view_content_call_history_list_item_label_duration = 2131230871;
		public static final int view_content_call_history_list_item_label_missed = 2131230872;
		
		public static final int view_content_invitedetail_section_from = 2131231032;
		public static final int view_content_invitedetail_from_title = 2131231033;
		public static final int view_content_invitedetail_from_name = 2131231034;
		public static final int view_content_invitedetail_from_email = 2131231035;
		
		public static final int view_content_newrelations_listView = 2131231103;
		
		public static final int view_content_contact_section_main = 2131230884;
		
		public static final int view_content_openinvites_listView = 2131231111;
		public static final int view_content_openinvites_listView_btn_invite = 2131231110;
		public static final int view_content_openinvites_list_item_title = 2131231113;
		public static final int view_content_openinvites_list_item_btn_reject = 2131231112;
		public static final int view_content_openinvites_list_item_btn_accept = 2131231114;
		public static final int view_content_openinvites_list_item_label_name = 2131231115;
		public static final int view_content_openinvites_list_item_label_message = 2131231116;
		
		public static final int view_content_facebookinvite_listView = 2131230992;
		
		public static final int view_content_localinvite_listView = 2131231041;
		public static final int view_content_localinvite_list_item_title = 2131231043;
		public static final int view_content_localinvite_list_item_checkbox_selected = 2131231042;
		public static final int view_content_localinvite_list_item_label_name = 2131231044;
		public static final int view_content_localinvite_list_item_label_email = 2131231045;
		
		public static final int view_content_messages_messagesListView = 2131231056;
		public static final int view_content_messages_messagesHistoryListView = 2131231057;
		public static final int view_content_messages_btn_select_contact = 2131231055;
		
		public static final int view_content_newmessage_label_to = 2131231092;
		public static final int view_content_newmessage_label_name = 2131231093;
		public static final int view_content_newmessage_label_number = 2131231094;
		
		public static final int view_content_messages_list_item_picture = 2131231085;
		public static final int view_content_messages_list_item_title = 2131231086;
		public static final int view_content_messages_list_item_contact = 2131231087;
		public static final int view_content_messages_list_item_number = 2131231088;
		public static final int view_content_messages_list_item_timestamp = 2131231089;
		public static final int view_content_messages_list_item_icon_newmessage = 2131231091;
		public static final int view_content_messages_list_item_sms = 2131231090;
		
		public static final int view_content_messages_history_list_item_bubble = 2131231073;
		public static final int view_content_messages_history_list_item_call_call = 2131231070;
		public static final int view_content_messages_history_list_item_call_content = 2131231068;
		public static final int view_content_messages_history_list_item_call_msg = 2131231071;
		public static final int view_content_messages_history_list_item_call_videocall = 2131231069;
		public static final int view_content_messages_history_list_item_footer = 2131231072;
		public static final int view_content_messages_history_list_item_header = 2131231066;
		public static final int view_content_messages_history_list_item_header_number = 2131231067;
		public static final int view_content_messages_history_list_item_rich_btn_download = 2131231083;
		public static final int view_content_messages_history_list_item_rich_content = 2131231077;
		public static final int view_content_messages_history_list_item_rich_idle = 2131231081;
		public static final int view_content_messages_history_list_item_rich_image = 2131231079;
		public static final int view_content_messages_history_list_item_rich_overlay = 2131231080;
		public static final int view_content_messages_history_list_item_rich_progress = 2131231076;
		public static final int view_content_messages_history_list_item_rich_section_image = 2131231078;
		public static final int view_content_messages_history_list_item_rich_text = 2131231082;
		public static final int view_content_messages_history_list_item_status = 2131231075;
		public static final int view_content_messages_history_list_item_text = 2131231084;
		
		public static final int view_content_label_eutext = 2131231132;
		public static final int view_content_group_detail_button_call = 2131231023;
		public static final int view_content_group_detail_button_msg = 2131231024;
		public static final int view_content_group_detail_button_video = 2131231022;
		
		public static final int view_dialog_dialassist_edit_area = 2131231184;
		public static final int view_dialog_dialassist_edit_country = 2131231183;
		public static final int view_dialog_dialassist_edit_local = 2131231185;
		public static final int view_dialog_dialassist_label_info = 2131231188;
		public static final int view_dialog_dialassist_label_infotext = 2131231189;
		public static final int view_dialog_dialassist_number_info = 2131231186;
		public static final int view_dialog_dialassist_section_info = 2131231187;
		
		public static final int view_area_selection_edit_search = 2131231173;
		public static final int view_area_selection_list = 2131231172;
		public static final int view_area_selection_section_bottom = 2131231171;
		
		public static final int view_country_selection_cb_default = 2131231180;
		public static final int view_country_selection_edit_search = 2131231181;
		public static final int view_country_selection_list = 2131231179;
		public static final int view_country_selection_section_bottom = 2131231178;
		
		public static final int view_audio_record_amplitude = 2131230805;
		public static final int view_audio_record_btn_play = 2131230809;
		public static final int view_audio_record_btn_record = 2131230808;
		public static final int view_audio_record_btn_submit = 2131230806;
		public static final int view_audio_record_image_mic = 2131230804;
		public static final int view_audio_record_label_recording = 2131230800;
		public static final int view_audio_record_label_time = 2131230801;
		public static final int view_audio_record_section_buttons = 2131230803;
		
		public static final int view_base_filter_btn_delete = 2131230827;
		public static final int view_base_filter_image_filter = 2131230825;
		public static final int view_base_filter_label_text = 2131230826;
		public static final int view_base_section_filter_display = 2131230824;
		public static final int view_base_edit_search = 2131230822;
		public static final int view_base_search = 2131230831;
		public static final int view_base_button_search = 2131230830;
		public static final int view_base_button_search_left = 2131230821;
		public static final int view_base_button_search_right = 2131230823;
		public static final int view_base_section_search = 2131230820;
		
		public static final int view_base_adwhirl_container = 2131230829;
		
		public static final int view_about_image_logo = 2131230797;
		public static final int view_about_label_version = 2131230798;
		public static final int view_about_text = 2131230799;
		
		public static final int view_dialog_radiochoice_button_ok = 2131231211;
		
		public static final int std_button_sms = 2131230789;
		public static final int std_list_complex_caption = 2131230772;
		public static final int std_list_complex_title = 2131230771;
		
		public static final int std_login_dialog_button_negative = 2131230786;
		public static final int std_login_dialog_button_positive = 2131230787;
		public static final int std_login_dialog_check_remember = 2131230785;
		public static final int std_login_dialog_edit_email = 2131230782;
		public static final int std_login_dialog_edit_password = 2131230784;
		public static final int std_login_dialog_label_email = 2131230781;
		public static final int std_login_dialog_label_password = 2131230783;
		public static final int std_label_validation_hint = 2131230796;
		
		public static final int view_content_group_detail_image_picture = 2131231014;
		public static final int view_content_group_detail_section_header = 2131231012;
		public static final int view_content_group_detail_section_picture = 2131231013;
		public static final int view_content_group_detail_section_user = 2131231011;
		public static final int view_content_group_detail_label_user_name = 2131231018;
		public static final int view_content_group_detail_label_user_name_edit = 2131231019;
		public static final int view_content_group_detail_label_moderator = 2131231020;
		public static final int view_content_group_detail_combined_name = 2131231016;
		public static final int view_content_group_detail_contactsListView = 2131231025;
		public static final int view_content_group_detail_section_name = 2131231015;
		public static final int view_content_group_detail_scroll_name = 2131231017;
		public static final int view_content_group_detail_label_user_status = 2131231021;
		
		public static final int view_backgroundtask_item_progressbar = 2131230812;
		public static final int view_backgroundtask_item_title = 2131230811;

		public static final int view_backgroundtasks_content = 2131230814;
		public static final int view_backgroundtask_item_divider = 2131230813;
		
		public static final int view_content_newmessage_button_send = 2131231101;
		public static final int view_content_newmessage_charcount = 2131231100;
		public static final int view_content_newmessage_edit_message = 2131231102;
		public static final int view_content_newmessage_priceinfo = 2131231099;
		public static final int view_content_newmessage_smsheader = 2131231098;
		public static final int view_content_messages_history_chatinput = 2131231058;
		public static final int view_content_messages_history_chatinput_smsheader = 2131231059;
		public static final int view_content_messages_history_chatinput_smsindicator = 2131231060;
		public static final int view_content_messages_history_chatinput_priceinfo = 2131231061;
		public static final int view_content_messages_history_chatinput_charcount = 2131231062;
		public static final int view_content_messages_history_chatinput_button_send_wrapper = 2131231063;
		public static final int view_content_messages_history_chatinput_button_send = 2131231064;
		public static final int view_content_messages_history_chatinput_edit_message = 2131231065;
		
		public static final int view_content_newmessage_btn_share_facebook = 2131231096;
		public static final int view_content_newmessage_chatinput = 2131231097;
		public static final int view_content_newmessage_section_share = 2131231095;
		
		public static final int view_content_contact_detail_tab_phone = 2131230929;
		public static final int view_content_contact_detail_tab_address = 2131230930;
		
		public static final int main_tab_scrollview = 2131230748;
		public static final int tab_image = 2131230749;
		
		public static final int view_content_share_location_address = 2131231152;
		public static final int view_content_share_location_btn_send = 2131231154;
		public static final int view_content_share_location_mapview = 2131231153;
		
		public static final int view_content_share_location_places_list = 2131231155;
		public static final int view_content_contact_section_flip = 2131230912;
		
		public static final int view_content_invitedetail_message_tite = 2131231037;
		public static final int view_content_invitedetail_section_message = 2131231036;
		public static final int view_content_invitedetail_message_text = 2131231038;

		public static final int view_content_invitedetail_btn_reject = 2131231039;
		public static final int view_content_invitedetail_btn_accept = 2131231040;
		
		public static final int view_content_contact_button_invite = 2131230942;
		
		public static final int view_content_call_history_icon_callicon = 2131230867;
		
		public static final int view_dialog_stayonline_button_ok = 2131231216;
		
		public static final int verifynumber_text_info_code = 2131231167;

		public static final int offer_section_info = 2131231241;
		public static final int offer_image_picture = 2131231240;
		public static final int offer_section_type_decoration = 2131231242;
		public static final int offer_text_name = 2131231243;
		public static final int offer_text_reward = 2131231244;
		public static final int offer_text_free = 2131231245;
		public static final int offer_text_description = 2131231246;
		public static final int offer_image_type = 2131231247;
		public static final int offer_provider_acronym = 2131231248;
		
		public static final int panelHandle = 2131230737;
		public static final int slide = 2131230740;
		public static final int handle = 2131230739;
		public static final int divider = 2131231202;
		public static final int divider_top = 2131230754;
	}
}
