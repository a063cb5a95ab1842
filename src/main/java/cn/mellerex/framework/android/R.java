package cn.mellerex.framework.android;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left=0x7f04000c;
        public static final int umeng_fb_slide_in_from_right=0x7f04000d;
        public static final int umeng_fb_slide_out_from_left=0x7f04000e;
        public static final int umeng_fb_slide_out_from_right=0x7f04000f;
    }
    public static final class attr {
        public static final int offText=0x7f01003a;
        public static final int onText=0x7f010039;
        public static final int pstsDividerColor=0x7f01002f;
        public static final int pstsDividerPadding=0x7f010033;
        public static final int pstsIndicatorColor=0x7f01002d;
        public static final int pstsIndicatorHeight=0x7f010030;
        public static final int pstsScrollOffset=0x7f010035;
        public static final int pstsShouldExpand=0x7f010037;
        public static final int pstsTabBackground=0x7f010036;
        public static final int pstsTabPaddingLeftRight=0x7f010034;
        public static final int pstsTextAllCaps=0x7f010038;
        public static final int pstsUnderlineColor=0x7f01002e;
        public static final int pstsUnderlineHeight=0x7f010031;
        public static final int pstsUnderlinePaddingLeftRight=0x7f010032;
        public static final int textColor=0x7f01002b;
        public static final int textSelectedColor=0x7f01002c;
    }
    public static final class color {
        public static final int background_tab_pressed=0x7f070037;
        public static final int bg_bottom_bar=0x7f070031;
        public static final int bg_gray=0x7f070033;
        public static final int bg_title_bar=0x7f070032;
        public static final int black=0x7f07002b;
        public static final int blue=0x7f070034;
        public static final int dark_gray=0x7f070030;
        public static final int gray=0x7f07002f;
        public static final int light_blue=0x7f070035;
        public static final int light_gray=0x7f07002e;
        public static final int orange=0x7f070036;
        public static final int red=0x7f070038;
        public static final int tb_munion_item_force=0x7f070039;
        public static final int transparent=0x7f07002d;
        public static final int umeng_fb_color_btn_normal=0x7f07003b;
        public static final int umeng_fb_color_btn_pressed=0x7f07003a;
        public static final int white=0x7f07002c;
    }
    public static final class dimen {
        public static final int index_listview_textsize=0x7f080023;
    }
    public static final class drawable {
        public static final int arrow_mellerex_zone=0x7f020057;
        public static final int background_tab=0x7f020058;
        public static final int bg_corners=0x7f02005a;
        public static final int bg_small_corners=0x7f02005b;
        public static final int btn_back=0x7f02005c;
        public static final int btn_forward=0x7f020066;
        public static final int btn_forward_normal=0x7f020067;
        public static final int btn_forward_pressed=0x7f020068;
        public static final int btn_preview=0x7f02006c;
        public static final int btn_preview_normal=0x7f02006d;
        public static final int btn_preview_pressed=0x7f02006e;
        public static final int btn_refresh_page=0x7f020072;
        public static final int btn_refresh_page_normal=0x7f020073;
        public static final int btn_refresh_page_pressed=0x7f020074;
        public static final int dialog_content_bg=0x7f020092;
        public static final int shadow=0x7f0200cc;
        public static final int switch_bottom=0x7f0200d6;
        public static final int switch_btn_pressed=0x7f0200d7;
        public static final int switch_btn_unpressed=0x7f0200d8;
        public static final int switch_frame=0x7f0200d9;
        public static final int switch_mask=0x7f0200da;
        public static final int tb_munion_icon=0x7f0200db;
        public static final int tb_munion_item_selector=0x7f0200dc;
        public static final int transparent=0x7f0200dd;
        public static final int umeng_common_gradient_green=0x7f0200de;
        public static final int umeng_common_gradient_orange=0x7f0200df;
        public static final int umeng_common_gradient_red=0x7f0200e0;
        public static final int umeng_fb_arrow_right=0x7f0200e1;
        public static final int umeng_fb_back_normal=0x7f0200e2;
        public static final int umeng_fb_back_selected=0x7f0200e3;
        public static final int umeng_fb_back_selector=0x7f0200e4;
        public static final int umeng_fb_bar_bg=0x7f0200e5;
        public static final int umeng_fb_btn_bg_selector=0x7f0200e6;
        public static final int umeng_fb_conversation_bg=0x7f0200e7;
        public static final int umeng_fb_gradient_green=0x7f0200e8;
        public static final int umeng_fb_gradient_orange=0x7f0200e9;
        public static final int umeng_fb_gray_frame=0x7f0200ea;
        public static final int umeng_fb_list_item=0x7f0200eb;
        public static final int umeng_fb_list_item_pressed=0x7f0200ec;
        public static final int umeng_fb_list_item_selector=0x7f0200ed;
        public static final int umeng_fb_logo=0x7f0200ee;
        public static final int umeng_fb_point_new=0x7f0200ef;
        public static final int umeng_fb_point_normal=0x7f0200f0;
        public static final int umeng_fb_reply_left_bg=0x7f0200f1;
        public static final int umeng_fb_reply_right_bg=0x7f0200f2;
        public static final int umeng_fb_see_list_normal=0x7f0200f3;
        public static final int umeng_fb_see_list_pressed=0x7f0200f4;
        public static final int umeng_fb_see_list_selector=0x7f0200f5;
        public static final int umeng_fb_statusbar_icon=0x7f0200f6;
        public static final int umeng_fb_submit_selector=0x7f0200f7;
        public static final int umeng_fb_tick_normal=0x7f0200f8;
        public static final int umeng_fb_tick_selected=0x7f0200f9;
        public static final int umeng_fb_tick_selector=0x7f0200fa;
        public static final int umeng_fb_top_banner=0x7f0200fb;
        public static final int umeng_fb_user_bubble=0x7f0200fc;
        public static final int umeng_fb_write_normal=0x7f0200fd;
        public static final int umeng_fb_write_pressed=0x7f0200fe;
        public static final int umeng_fb_write_selector=0x7f0200ff;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f02018a;
        public static final int umeng_update_btn_check_off_holo_light=0x7f02018b;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02018c;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02018d;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02018e;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02018f;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020190;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020191;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020192;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020193;
        public static final int umeng_update_button_check_selector=0x7f020194;
        public static final int umeng_update_button_close_bg_selector=0x7f020195;
        public static final int umeng_update_button_ok_bg_focused=0x7f020196;
        public static final int umeng_update_button_ok_bg_normal=0x7f020197;
        public static final int umeng_update_button_ok_bg_selector=0x7f020198;
        public static final int umeng_update_button_ok_bg_tap=0x7f020199;
        public static final int umeng_update_close_bg_normal=0x7f02019a;
        public static final int umeng_update_close_bg_tap=0x7f02019b;
        public static final int umeng_update_dialog_bg=0x7f02019c;
        public static final int umeng_update_title_bg=0x7f02019d;
        public static final int umeng_update_wifi_disable=0x7f02019e;
    }
    public static final class id {
        public static final int ad_image=0x7f0c00bb;
        public static final int button1=0x7f0c0065;
        public static final int button2=0x7f0c0066;
        public static final int button3=0x7f0c0067;
        public static final int content=0x7f0c0064;
        public static final int head_arrowImageView=0x7f0c0097;
        public static final int head_lastUpdatedTextView=0x7f0c009a;
        public static final int head_progressBar=0x7f0c0098;
        public static final int head_tipsTextView=0x7f0c0099;
        public static final int loading=0x7f0c00bf;
        public static final int progress_frame=0x7f0c00bd;
        public static final int promoter_frame=0x7f0c00bc;
        public static final int status_msg=0x7f0c00be;
        public static final int tips=0x7f0c0056;
        public static final int title=0x7f0c003e;
        public static final int umeng_common_icon_view=0x7f0c00ce;
        public static final int umeng_common_notification=0x7f0c00d2;
        public static final int umeng_common_notification_controller=0x7f0c00cf;
        public static final int umeng_common_progress_bar=0x7f0c00d5;
        public static final int umeng_common_progress_text=0x7f0c00d4;
        public static final int umeng_common_rich_notification_cancel=0x7f0c00d1;
        public static final int umeng_common_rich_notification_continue=0x7f0c00d0;
        public static final int umeng_common_title=0x7f0c00d3;
        public static final int umeng_fb_back=0x7f0c00d7;
        public static final int umeng_fb_contact_header=0x7f0c00d6;
        public static final int umeng_fb_contact_info=0x7f0c00d9;
        public static final int umeng_fb_contact_update_at=0x7f0c00da;
        public static final int umeng_fb_conversation_contact_entry=0x7f0c00dc;
        public static final int umeng_fb_conversation_header=0x7f0c00db;
        public static final int umeng_fb_conversation_list_wrapper=0x7f0c00dd;
        public static final int umeng_fb_conversation_umeng_logo=0x7f0c00e2;
        public static final int umeng_fb_list_reply_header=0x7f0c00e3;
        public static final int umeng_fb_reply_content=0x7f0c00e1;
        public static final int umeng_fb_reply_content_wrapper=0x7f0c00df;
        public static final int umeng_fb_reply_date=0x7f0c00e4;
        public static final int umeng_fb_reply_list=0x7f0c00de;
        public static final int umeng_fb_save=0x7f0c00d8;
        public static final int umeng_fb_send=0x7f0c00e0;
        public static final int umeng_update_content=0x7f0c015d;
        public static final int umeng_update_frame=0x7f0c015a;
        public static final int umeng_update_id_cancel=0x7f0c0160;
        public static final int umeng_update_id_check=0x7f0c015e;
        public static final int umeng_update_id_close=0x7f0c015c;
        public static final int umeng_update_id_ignore=0x7f0c0161;
        public static final int umeng_update_id_ok=0x7f0c015f;
        public static final int umeng_update_wifi_indicator=0x7f0c015b;
    }
    public static final class layout {
        public static final int dialog_loading_progress=0x7f03001b;
        public static final int dialog_message=0x7f03001d;
        public static final int layout_dropdown_refresh_head=0x7f030029;
        public static final int tb_munion_aditem=0x7f030039;
        public static final int tb_munion_adview=0x7f03003a;
        public static final int umeng_common_download_notification=0x7f03003f;
        public static final int umeng_fb_activity_contact=0x7f030040;
        public static final int umeng_fb_activity_conversation=0x7f030041;
        public static final int umeng_fb_list_header=0x7f030042;
        public static final int umeng_fb_list_item=0x7f030043;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030044;
        public static final int umeng_update_dialog=0x7f030063;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f0600a4;
        public static final int UMBreak_Network=0x7f06009c;
        public static final int UMDialog_InstallAPK=0x7f0600a8;
        public static final int UMGprsCondition=0x7f0600a2;
        public static final int UMIgnore=0x7f0600a6;
        public static final int UMNewVersion=0x7f06009e;
        public static final int UMNotNow=0x7f0600a5;
        public static final int UMTargetSize=0x7f0600a1;
        public static final int UMToast_IsUpdating=0x7f0600a7;
        public static final int UMUpdateCheck=0x7f0600a9;
        public static final int UMUpdateContent=0x7f06009f;
        public static final int UMUpdateNow=0x7f0600a3;
        public static final int UMUpdateSize=0x7f0600a0;
        public static final int UMUpdateTitle=0x7f06009d;
        public static final int alert_dialog_cancel=0x7f060076;
        public static final int alert_dialog_exit=0x7f060079;
        public static final int alert_dialog_get_data_fail=0x7f060072;
        public static final int alert_dialog_net_fail=0x7f06007b;
        public static final int alert_dialog_net_fail_and_exit=0x7f06007c;
        public static final int alert_dialog_no=0x7f060078;
        public static final int alert_dialog_ok=0x7f060075;
        public static final int alert_dialog_retry=0x7f060073;
        public static final int alert_dialog_skip=0x7f060074;
        public static final int alert_dialog_tips_login_failed=0x7f06007a;
        public static final int alert_dialog_title=0x7f060071;
        public static final int alert_dialog_yes=0x7f060077;
        public static final int call_permission_denial=0x7f06007d;
        public static final int tb_munion_tip_download_prefix=0x7f06007e;
        public static final int umeng_common_action_cancel=0x7f060083;
        public static final int umeng_common_action_continue=0x7f060082;
        public static final int umeng_common_action_info_exist=0x7f06007f;
        public static final int umeng_common_action_pause=0x7f060081;
        public static final int umeng_common_download_failed=0x7f060089;
        public static final int umeng_common_download_finish=0x7f06008a;
        public static final int umeng_common_download_notification_prefix=0x7f060084;
        public static final int umeng_common_icon=0x7f06008d;
        public static final int umeng_common_info_interrupt=0x7f060080;
        public static final int umeng_common_network_break_alert=0x7f060088;
        public static final int umeng_common_patch_finish=0x7f06008b;
        public static final int umeng_common_pause_notification_prefix=0x7f060085;
        public static final int umeng_common_silent_download_finish=0x7f06008c;
        public static final int umeng_common_start_download_notification=0x7f060086;
        public static final int umeng_common_start_patch_notification=0x7f060087;
        public static final int umeng_fb_back=0x7f060090;
        public static final int umeng_fb_contact_info=0x7f060093;
        public static final int umeng_fb_contact_info_hint=0x7f06008e;
        public static final int umeng_fb_contact_title=0x7f060092;
        public static final int umeng_fb_contact_update_at=0x7f06008f;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f06009b;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f06009a;
        public static final int umeng_fb_notification_ticker_text=0x7f060099;
        public static final int umeng_fb_powered_by=0x7f060098;
        public static final int umeng_fb_reply_content_default=0x7f060096;
        public static final int umeng_fb_reply_content_hint=0x7f060094;
        public static final int umeng_fb_reply_date_default=0x7f060097;
        public static final int umeng_fb_send=0x7f060095;
        public static final int umeng_fb_title=0x7f060091;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f09002d;
        public static final int FullScreemTheme=0x7f09002f;
        public static final int NoTitleTheme=0x7f09002e;
        public static final int MyDialog=0x7f090030;
    }
    public static final class styleable {
        public static final int[] IndexListView={
            0x7f01002b, 0x7f01002c
        };
        public static final int IndexListView_textColor=0;
        public static final int IndexListView_textSelectedColor=1;
        public static final int[] PagerSlidingTabStrip={
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
            0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
            0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor=2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding=6;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset=8;
        public static final int PagerSlidingTabStrip_pstsShouldExpand=10;
        public static final int PagerSlidingTabStrip_pstsTabBackground=9;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=11;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=4;
        public static final int PagerSlidingTabStrip_pstsUnderlinePaddingLeftRight=5;
        public static final int[] SwitchButton={
            0x7f010039, 0x7f01003a
        };
        public static final int SwitchButton_offText=1;
        public static final int SwitchButton_onText=0;
    };
}
