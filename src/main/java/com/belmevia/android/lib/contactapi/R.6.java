package com.belmevia.android.lib.contactapi;

public final class R {
    public static final class string {
        public static final int dialog_title_verify_number=0x7f0601c0;
        public static final int dialog_text_verify_number=0x7f0601c1;
        public static final int detailsPaneStatusPush=0x7f06027d;
        public static final int detailsPaneStatusOnlineVideo=0x7f06027f;
        public static final int detailsPaneWork=0x7f060288;
        public static final int dialAssistCountryCode=0x7f0602c6;
        public static final int dialAssistAreaCode=0x7f0602c7;
        public static final int dialAssistLocalNumber=0x7f0602c8;
        public static final int dialAssistCountryCodeInfo=0x7f0602c9;
        public static final int dialAssistAreaCodeInfo=0x7f0602ca;
        public static final int dialAssistLocalNumberInfo=0x7f0602cb;
        public static final int dialAssistSearhAreaHint=0x7f0602cc;
        public static final int dialAssistSearhCountryHint=0x7f060276;
        public static final int hello=0x7f060000;
        public static final int invalid_hint_wrong_code=0x7f0601b3;
        public static final int key_startGuideShown=0x7f060014;
        public static final int key_videobeta_asked=0x7f060015;
        public static final int key_prefCategoryDebug=0x7f060011;
        public static final int key_prefCreditAmount=0x7f060012;
        public static final int key_prefLocalContactCount=0x7f060013;
        public static final int google_maps_api_key=0x7f06006b;
        public static final int enter_group_name=0x7f0601cb;
        public static final int item_add_group=0x7f0601c9;
        public static final int message_action_not_allowed=0x7f0601ca;
        public static final int group_detail_title=0x7f0601cc;
        public static final int message_group_created=0x7f0601ce;
        public static final int message_group_updated=0x7f0601cf;
        public static final int online_status_active_group=0x7f0601d0;
        public static final int low_credit_title_main=0x7f0601ba;
        public static final int low_credit_text_main=0x7f0601bb;
        public static final int low_credit_title_buttons=0x7f0601bc;
        public static final int low_credit_button_buy=0x7f0601bd;
        public static final int low_credit_button_earn=0x7f0601be;
        public static final int low_credit_later=0x7f0601bf;
        public static final int flurry_offer_default_description=0x7f0601c2;
        public static final int offerwall_list_header_topoffers=0x7f0601c3;
        public static final int offerwall_list_header_more=0x7f0601c4;
        public static final int dialog_title_upload_media=0x7f060225;
        public static final int key_c2dm_id=0x7f060019;
        public static final int key_loginOnStartup=0x7f06001f;
        public static final int key_logoutOnExit=0x7f060022;
        public static final int key_showHintLowCredit=0x7f06002e;
        public static final int key_loadLocalContacts=0x7f060031;
        public static final int key_verifynumber_saved_number=0x7f060016;
        public static final int key_verifynumber_saved_code=0x7f060017;
        public static final int key_verifynumber_wrong_code_count=0x7f060018;
        public static final int key_defaultCountryCode=0x7f060037;
        public static final int dialogdefaultContryCode=0x7f0602c1;
        public static final int key_defaultPushMessage=0x7f06003a;
        public static final int key_defaultInviteMessage=0x7f06003d;
        public static final int key_ringtoneCall=0x7f060040;
        public static final int key_ringtoneMessage=0x7f060043;
        public static final int key_displayNameStyle=0x7f060046;
        public static final int key_enableVideo=0x7f060049;
        public static final int key_enablePush=0x7f06004c;
        public static final int key_codecBenchmark=0x7f06004f;
        public static final int key_crashTest=0x7f060052;
        public static final int key_testserver=0x7f060055;
        public static final int key_sendDeviceInfo=0x7f060061;
        public static final int key_sendLog=0x7f060064;
        public static final int key_debugLog=0x7f060067;
        public static final int key_debugtest=0x7f06006a;
        public static final int message_search_hint=0x7f06023c;
        public static final int new_chat_search_hint=0x7f0601ac;
        public static final int timeShort=0x7f060071;
        public static final int timeWithoutDataPattern=0x7f060070;
        public static final int notification_richmessage_image=0x7f060232;
        public static final int notification_richmessage_video=0x7f060233;
        public static final int notification_richmessage_location=0x7f060234;
        public static final int notification_richmessage_audio=0x7f060235;
        public static final int std_error_dialog_title=0x7f060229;
        public static final int key_showHintOffersAvailable=0x7f06002b;
        public static final int key_callProximityLock=0x7f060028;
        public static final int key_wakeLock=0x7f060025;
        public static final int message_sending_messages=0x7f060226;
        public static final int error_aws_time_too_skewed=0x7f060227;
        public static final int error_aws_time_too_skewed_setup=0x7f060228;
        public static final int friend_offline=0x7f06023a;
        public static final int dialog_user_picture_take_photo_title=0x7f060214;
        public static final int dialog_user_picture_take_photo_summary=0x7f060215;
        public static final int dialog_user_picture_select_image_title=0x7f060216;
        public static final int dialog_user_picture_select_image_summary=0x7f060217;
        public static final int dialog_add_number_mobile=0x7f06021a;
        public static final int dialog_add_number_work=0x7f060219;
        public static final int dialog_add_number_home=0x7f06021b;
        public static final int dialog_add_number_other=0x7f06021c;
        public static final int dialog_share_media_title=0x7f06021d;
        public static final int menu_toggle_favorite=0x7f06021e;
        public static final int message_added_favorite=0x7f06021f;
        public static final int message_removed_favorite=0x7f060220;
        public static final int message_sending_message=0x7f060221;
        public static final int notification_richmessage_file=0x7f060236;
        public static final int notification_richmessage_friend=0x7f060237;
        public static final int notification_richmessage_vcard=0x7f060238;
        public static final int key_sendAudioData=0x7f06005e;
        public static final int key_startOnBoot=0x7f06001c;
        public static final int key_findRelations=0x7f060034;
        public static final int veryfiynumber_label_code=0x7f0601b4;
        public static final int verifynumber_message_sent=0x7f0601b6;
        public static final int verifynumber_message_failed=0x7f0601b7;
        public static final int verifynumber_pin_message=0x7f0601b5;
        public static final int dialogInviteChoiceLocalTitle=0x7f060295;
        public static final int dialogInviteChoiceLocalSummary=0x7f060296;
        public static final int dialogInviteChoiceWebTitle=0x7f060297;
        public static final int dialogInviteChoiceWebSummary=0x7f060298;
        public static final int dialogInviteChoiceSingleTitle=0x7f060299;
        public static final int dialogInviteChoiceSingleSummary=0x7f06029a;
        public static final int dialogSpreadChoiceInviteTitle=0x7f060293;
        public static final int dialogSpreadChoiceInviteSummary=0x7f060294;
        public static final int dialogHintdontShowAgain=0x7f06029f;
        public static final int dialogStartupChoiceExistingUserTitle=0x7f06026e;
        public static final int dialogStartupChoiceExistingUserSummary=0x7f06026f;
        public static final int dialogStartupChoiceNewUserTitle=0x7f060270;
        public static final int dialogStartupChoiceNewUserSummary=0x7f060271;
        public static final int dialogStartupChoiceFBConnectTitle=0x7f060272;
        public static final int dialogStartupChoiceFBConnectSummary=0x7f060273;
        
        public static final int filter_groups_tostring=0x7f06020d;
        public static final int filter_online_tostring=0x7f06020e;
        public static final int filter_recent_tostring=0x7f06020f;
        public static final int filter_favorites_tostring=0x7f060210;
        
        public static final int filter_tostring_prefix=0x7f060211;
        
        public static final int dialog_contact_list_delete_modus_summary = 0x7f0601fe;
        public static final int dialog_contact_list_delete_modus_title = 0x7f0601fd;
        public static final int dialog_contact_list_filter_title = 0x7f0601ff;
        public static final int dialog_contact_list_filter_summary = 0x7f060200;
        public static final int dialog_contact_list_favorite_title = 0x7f060201;
        public static final int dialog_contact_list_favorite_summary = 0x7f060202;
        public static final int friend_filter_choice_all_title = 0x7f060203;
        public static final int friend_filter_choice_all_summary = 0x7f060204;
        public static final int friend_filter_choice_groups_title = 0x7f060205;
        public static final int friend_filter_choice_groups_summary = 0x7f060206;
        public static final int friend_filter_choice_online_title = 0x7f060207;
        public static final int friend_filter_choice_online_summary = 0x7f060208;
        public static final int friend_filter_choice_recent_title = 0x7f060209;
        public static final int friend_filter_choice_recent_summary = 0x7f06020a;
        public static final int friend_filter_choice_favorites_title = 0x7f06020b;
        public static final int friend_filter_choice_favorites_summary = 0x7f06020c;
        public static final int event_history_unknown_user = 0x7f0601fc;
        public static final int dialog_import_contact = 0x7f0601fb;
        public static final int key_newAudio = 0x7f06005b;
        public static final int title_share_location = 0x7f0601f9;
        public static final int rich_message_choice_existing_media_title = 0x7f0601e3;
        public static final int rich_message_choice_existing_media_summary = 0x7f0601e4;
        public static final int rich_message_choice_photo_title = 0x7f0601e5;
        public static final int rich_message_choice_photo_summary = 0x7f0601e6;
        public static final int rich_message_choice_video_title = 0x7f0601e7;
        public static final int rich_message_choice_video_summary = 0x7f0601e8;
        public static final int rich_message_choice_location_title = 0x7f0601e9;
        public static final int rich_message_choice_location_summary = 0x7f0601ee;
        public static final int rich_message_choice_take_photo_title = 0x7f0601ea;
        public static final int rich_message_choice_take_photo_summary = 0x7f0601eb;
        public static final int rich_message_choice_take_video_title = 0x7f0601ec;
        public static final int rich_message_choice_take_video_summary = 0x7f0601ed;
        public static final int rich_message_choice_voice_title = 0x7f0601ef;
        public static final int rich_message_choice_voice_summary = 0x7f0601f0;
        public static final int rich_message_btn_download = 0x7f0601e0;
        public static final int rich_message_btn_add_friend = 0x7f0601e1;
        public static final int rich_message_btn_retry = 0x7f0601e2;
        public static final int rich_message_choice_contact_title = 0x7f0601f1;
        public static final int rich_message_choice_contact_summary = 0x7f0601f2;
        public static final int group_call_slider_deault_title = 0x7f0601d3;
        public static final int group_detail_moderator = 0x7f0601d4;
        public static final int group_detail_moderator_unknown = 0x7f0601d5;
        public static final int group_video_full_message = 0x7f0601d8;
        
        public static final int rich_message_choice_existing_photo_title = 0x7f0601f5;
        public static final int rich_message_choice_existing_photo_summary = 0x7f0601f6;
        public static final int rich_message_choice_existing_video_title = 0x7f0601f7;
        public static final int rich_message_choice_existing_video_summary = 0x7f0601f8;
        public static final int rich_message_choice_friend_title = 0x7f0601f3;
        public static final int rich_message_choice_friend_summary = 0x7f0601f4;
        
        public static final int view_title_addfriend = 0x7f060251;
        public static final int view_addfriend_info = 0x7f060252;
        public static final int view_addfriend_edit_hint = 0x7f060253;
        public static final int view_addfriend_message_run_in_background = 0x7f060254;
        
        public static final int invite_choice_addfriend_title = 0x7f060255;
        public static final int invite_choice_addfriend_summary = 0x7f060256;
        public static final int verifynumber_title = 0x7f0601ae;
        public static final int verifynumber_info_number_title = 0x7f0601af;
        public static final int verifynumber_info_number_text = 0x7f0601b0;
        public static final int verifynumber_info_code_title = 0x7f0601b1;
        public static final int verifynumber_info_code_text = 0x7f0601b2;
        public static final int verifynumber_message_success = 0x7f0601b9;
        public static final int verifynumber_message_denied_by_failed_attempts = 0x7f0601b8;
        
        public static final int dialogHintLowCreditTitle = 0x7f0602a7;
        public static final int dialogHintLowCreditText = 0x7f0602a8;
        public static final int dialogHintLowCreditButtonPositive = 0x7f0602a9;
        public static final int dialogHintLowCreditButtonNegative = 0x7f0602aa;
        public static final int dialogHintOffersAvailableTitle = 0x7f06029c;
        public static final int dialogHintOffersAvailableText = 0x7f06029d;
        public static final int dialogHintOffersAvailableButtonPositive = 0x7f06029e;
        
        public static final int dialogNumberChoiceCountryTitle = 0x7f0602b5;
        public static final int dialogNumberChoiceCountrySummary = 0x7f0602b6;
        public static final int dialogNumberChoiceAreaTitle = 0x7f0602b7;
        public static final int dialogNumberChoiceAreaSummary = 0x7f0602b8;
        public static final int dialogContactListContextViewdetailsTitle = 0x7f0602b9;
        public static final int dialogContactListContextViewdetailsSummary = 0x7f0602ba;
        
        public static final int dialogVoucherTitle = 0x7f0602c4;
        public static final int dialogAddCreditChoiceOfferwallTitle = 0x7f0602ab;
        public static final int dialogAddCreditChoiceOfferwallSummary = 0x7f0602ac;
        public static final int dialogAddCreditChoiceCreditCardTitle = 0x7f0602ad;
        public static final int dialogAddCreditChoiceCreditCardSummary = 0x7f0602ae;
        public static final int dialogContactListContextArrangeInGroupsTitle = 0x7f0602bd;
        public static final int dialogContactListContextArrangeInGroupsSummary = 0x7f0602be;
        public static final int dialogContactListContextArrangeAlphabeticallyTitle = 0x7f0602bf;
        public static final int dialogContactListContextArrangeAlphabeticallySummary = 0x7f0602c0;
        
        public static final int dialogAddCreditChoiceVoucherTitle = 0x7f0602c2;
        public static final int dialogAddCreditChoiceVoucherSummary = 0x7f0602c3;
        public static final int dialogContactListContextRefreshLocalContactsTitle = 0x7f0602bb;
        public static final int dialogContactListContextRefreshLocalContactsSummary = 0x7f0602bc;
        public static final int dialogSpreadChoiceCreateGroupTitle = 0x7f0602cd;
        public static final int dialogSpreadChoiceCreateGroupSummery = 0x7f0602ce;
        public static final int key_recordAudio = 0x7f060058;
        
        public static final int message_pick_friends_to_add = 0x7f06026d;
        
        public static final int dialog_contact_offline_action_callme = 0x7f060222;
        public static final int dialog_contact_offline_action_audio = 0x7f060224;
        public static final int dialog_contact_offline_action_video = 0x7f060223;
        
        public static final int friend_video_not_available = 0x7f06023b;
        public static final int menu_audio_call = 0x7f060230;
        public static final int menu_video_call = 0x7f060231;
        public static final int menu_delete_message_history = 0x7f06022f;
        
        public static final int dialog_message_context_delete_title = 0x7f06022b;
        public static final int dialog_message_context_delete_summary = 0x7f06022c;
        public static final int dialog_message_context_share_title = 0x7f06022d;
        public static final int dialog_message_context_share_summary = 0x7f06022e;
        
        public static final int message_filter_choice_all_title = 0x7f06023d;
        public static final int message_filter_choice_all_summary = 0x7f06023e;
        public static final int message_filter_choice_images_title = 0x7f06023f;
        public static final int message_filter_choice_images_summary = 0x7f060240;
        public static final int message_filter_choice_videos_title = 0x7f060241;
        public static final int message_filter_choice_videos_summary = 0x7f060242;
        public static final int message_filter_choice_locations_title = 0x7f060243;
        public static final int message_filter_choice_locations_summary = 0x7f060244;
        public static final int message_filter_choice_audio_title = 0x7f060245;
        public static final int message_filter_choice_audio_summary = 0x7f060246;
        public static final int message_filter_choice_calls_title = 0x7f060247;
        public static final int message_filter_choice_calls_summary = 0x7f060248;
        public static final int message_filter_choice_missed_title = 0x7f060249;
        public static final int message_filter_choice_missed_summary = 0x7f06024a;
        
        public static final int message_voucher_failed = 0x7f060182;
        public static final int message_voucher_success = 0x7f060183;
        public static final int messages_button_previous = 0x7f06022a;
        public static final int user_friendcaller = 0x7f06024e;
        public static final int view_title_board = 0x7f060239;
        public static final int view_title_newmessage = 0x7f06024b;
        public static final int view_newmessage_to = 0x7f06024c;
        public static final int view_newmessage_share = 0x7f06024d;
    };
    
    public static final class xml {
        public static final int countrycodes = 0x7f050000;
        public static final int settings = 0x7f050002;
        public static final int searchable = 0x7f050001;
    };
    
    public static final class styleable {
        public static final int[] LabeledControl = {
                0x7f010006, 0x7f010007
        };
        public static final int LabeledControl_labeltext = 0;
        public static final int LabeledControl_label_bold = 1;

        public static final int[] LabeledRadioGroup = {
                0x7f010008, 0x7f010009
        };
        public static final int LabeledRadioGroup_choices = 0;
        public static final int LabeledRadioGroup_choices_horizontal = 1;
        
        public static final int[] LabeledSpinner = {
            0x7f01000a
        };
        public static final int LabeledSpinner_entries = 0;
        

        public static final int[] GenericLabeledControl = {
            0x7f010004
        };
        public static final int GenericLabeledControl_control = 0;
        
        public static final int[] LabeledTextBox = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int LabeledTextBox_edittext = 0;
        public static final int LabeledTextBox_password = 1;
        public static final int LabeledTextBox_lines = 2;
        public static final int LabeledTextBox_labelAsHint = 3;
        
        public static final int[] LabeledTextView = {
            0x7f010005
        };
        public static final int LabeledTextView_textViewText = 0;

        public static final int[] GridLayout = {
            0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int GridLayout_columns = 0;
        public static final int GridLayout_maxRowHeight = 1;
        public static final int GridLayout_maxColWidth = 2;

        public static final int[] BaseView = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
            0x7f010014
        };
        public static final int BaseView_header_title = 0;
        public static final int BaseView_header_buttonLeft_image = 1;
        public static final int BaseView_header_buttonRight_image = 2;
        public static final int BaseView_header_show_buttonRight = 3;
        public static final int BaseView_header_show_buttonLeft = 4;
        public static final int BaseView_header_show_header = 5;
        public static final int BaseView_adwhirl_show = 6;

        public static final int[] Panel = {
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c
        };
        public static final int Panel_animationDuration = 0;
        public static final int Panel_position = 1;
        public static final int Panel_handle = 2;
        public static final int Panel_content = 3;
        public static final int Panel_linearFlying = 4;
        public static final int Panel_weight = 5;
        public static final int Panel_openedHandle = 6;
        public static final int Panel_closedHandle = 7;
        
        public static final int[] SaundProgressBar = {
                0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        public static final int SaundProgressBar_progressIndicator = 0;
        public static final int SaundProgressBar_textSize = 1;
        public static final int SaundProgressBar_textColor = 2;
        public static final int SaundProgressBar_textStyle = 3;
        public static final int SaundProgressBar_textAlign = 4;
        public static final int SaundProgressBar_offset = 5;
        
    };
    
    
    
    public static final class style {
        public static final int std_control_label =  0x7f0b0000;
        public static final int std_fat_button_text =  0x7f0b0001;
        public static final int main_tab_indicator_text =  0x7f0b0002;
        public static final int std_white_text =  0x7f0b0003;
        public static final int std_text =  0x7f0b0004;
        public static final int std_text_white =  0x7f0b0005;
        public static final int std_text_dark =  0x7f0b0006;
        public static final int std_info_text =  0x7f0b0007;
        public static final int std_edit_text =  0x7f0b0008;
        public static final int std_validation_hint_text =  0x7f0b0009;
        public static final int std_priceinfo_hint_text =  0x7f0b000a;
        public static final int std_priceinfo_hint_text_light =  0x7f0b000b;
        public static final int std_fineprint_text =  0x7f0b000c;
        public static final int std_fineprint_text_red =  0x7f0b000d;
        public static final int std_fineprint_text_red_bold =  0x7f0b000e;
        public static final int std_fineprint_text_light =  0x7f0b000f;
        public static final int std_black_text =  0x7f0b0010;
        public static final int std_green_header =  0x7f0b0011;
        public static final int std_info_header =  0x7f0b0012;
        public static final int std_grey_header =  0x7f0b0013;
        public static final int std_content_contact_header =  0x7f0b0014;
        public static final int std_bright_grey_header =  0x7f0b0015;
        public static final int std_black_header =  0x7f0b0016;
        public static final int std_white_header =  0x7f0b0017;
        public static final int std_button_text =  0x7f0b0018;
        public static final int std_button_text_bold =  0x7f0b0019;
        public static final int std_button_text_inverted_bold =  0x7f0b001a;
        public static final int std_disabled_button_text_bold =  0x7f0b001b;
        public static final int std_section_header =  0x7f0b001c;
        public static final int std_label_bold_text =  0x7f0b001d;
        public static final int messages_list_item_title_contact =  0x7f0b001e;
        public static final int messages_list_item_title_contact_missed =  0x7f0b001f;
        public static final int messages_list_item_title_timestamp =  0x7f0b0020;
        public static final int messages_history_list_item_header =  0x7f0b0021;
        public static final int messages_history_list_item_header_bold =  0x7f0b0022;
        public static final int messages_history_chatinput_text =  0x7f0b0023;
        public static final int callbar_header_title_text =  0x7f0b0024;
        public static final int callbar_calltype_text =  0x7f0b0025;
        public static final int about_header_title_text =  0x7f0b0026;
        public static final int callbar_callee_text =  0x7f0b0027;
        public static final int callbar_info_status_text =  0x7f0b0028;
        public static final int callbar_info_std_text =  0x7f0b0029;
        public static final int dialpad_number_text =  0x7f0b002a;
        public static final int dialpad_normalized_number_text =  0x7f0b002b;
        public static final int dialpad_credits_text =  0x7f0b002c;
        public static final int dialog_section_title =  0x7f0b002d;
        public static final int std_list_item_title =  0x7f0b002e;
        public static final int std_list_item_summary =  0x7f0b002f;
        public static final int std_dialog_item_title =  0x7f0b0030;
        public static final int std_dialog_item_summary =  0x7f0b0031;
        public static final int std_transparent20_background =  0x7f0b0032;
        public static final int std_transparent50_background =  0x7f0b0033;
        public static final int std_transparent80_background =  0x7f0b0034;
        public static final int offerwall_name =  0x7f0b0035;
        public static final int offerwall_reward =  0x7f0b0036;
        public static final int offerwall_description =  0x7f0b0037;
        public static final int offerwall_reward_orange =  0x7f0b0038;
        public static final int offerwall_label_free =  0x7f0b0039;
        public static final int offerwall_free =  0x7f0b003a;
        public static final int std_text_dark_startguide =  0x7f0b003b;
        public static final int std_text_dark_startguide_small =  0x7f0b003c;
        public static final int std_text_white_startguide =  0x7f0b003d;
        public static final int startguide_title =  0x7f0b003e;
        public static final int slider_chat_text =  0x7f0b003f;
        public static final int std_fat_button_text_startguide_button =  0x7f0b0040;
        public static final int std_fat_button_text_startguide_button_grey =  0x7f0b0041;
        public static final int group_moderator_text =  0x7f0b0042;
        public static final int audio_record_time =  0x7f0b0043;
        public static final int Widget =  0x7f0b0044;
        public static final int Widget_ProgressBar =  0x7f0b0045;
        public static final int Widget_ProgressBar_Vertical=  0x7f0b0046;
        public static final int Theme_NoBackground =  0x7f0b0047;
    }
}
