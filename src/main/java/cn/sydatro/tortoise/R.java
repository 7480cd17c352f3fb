package cn.sydatro.tortoise;

public final class R {
    public static final class anim {
        public static final int anim_progressbar = 0x7f040000;
        public static final int fade = 0x7f040001;
        public static final int hold = 0x7f040002;
        public static final int icon_anim_progressbar = 0x7f040003;
        public static final int icon_anim_progressbar_large = 0x7f040004;
        public static final int icon_anim_progressbar_small = 0x7f040005;
    }
    public static final class array {
        public static final int dialog_set_photo = 0x7f080000;
    }
    public static final class attr {
        public static final int ptr_content=0x7f010001;
        public static final int ptr_duration_to_close=0x7f010004;
        public static final int ptr_duration_to_close_header=0x7f010005;
        public static final int ptr_header=0x7f010000;
        public static final int ptr_keep_header_when_refresh=0x7f010007;
        public static final int ptr_pull_to_fresh=0x7f010006;
        public static final int ptr_ratio_of_header_height_to_refresh=0x7f010003;
        public static final int ptr_resistance=0x7f010002;
        public static final int ptr_rotate_ani_time=0x7f010008;
    }
    public static final class color {
        public static final int black=0x7f060005;
        public static final int black_100_transparent=0x7f06000a;
        public static final int black_25_transparent=0x7f06000b;
        public static final int black_60_transparent=0x7f06000d;
        public static final int black_75_transparent=0x7f06000c;
        public static final int blue=0x7f060002;
        public static final int dialog_list_item_text_selector=0x7f060011;
        public static final int divider_color=0x7f060010;
        public static final int font_black=0x7f060003;
        public static final int hint_input=0x7f06000e;
        public static final int listitem_hint=0x7f060012;
        public static final int listitem_section_hint=0x7f060013;
        public static final int listitem_section_title=0x7f060014;
        public static final int listitem_status=0x7f060015;
        public static final int listitem_title=0x7f060016;
        public static final int listitem_type=0x7f060017;
        public static final int ltgray=0x7f060004;
        public static final int menu_row_text=0x7f060018;
        public static final int page_bg=0x7f060007;
        public static final int search_bg=0x7f060008;
        public static final int tab_indicator_text=0x7f060019;
        public static final int tab_menu_text_selector=0x7f06001a;
        public static final int time_text=0x7f060006;
        public static final int title_text=0x7f06000f;
        public static final int transparent=0x7f060000;
        public static final int weibo_detial_bg=0x7f060009;
        public static final int white=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int content_tab_padding=0x7f070002;
    }
    public static final class drawable {
        public static final int all_page_bg=0x7f0200c1;
        public static final int android_chat_line_blue=0x7f020000;
        public static final int app_icon=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int bg_email_unread_normal=0x7f020003;
        public static final int bg_emailtoolbargo=0x7f020004;
        public static final int bg_fillet_gray=0x7f020005;
        public static final int bg_linear_roter_16=0x7f020006;
        public static final int bg_listitem_normal=0x7f020007;
        public static final int bg_listitem_selected=0x7f020008;
        public static final int bg_listitem_selector=0x7f020009;
        public static final int bg_login=0x7f02000a;
        public static final int bg_mix_prompt=0x7f02000b;
        public static final int bg_photoborderhorizon=0x7f02000c;
        public static final int bg_progressbar=0x7f02000d;
        public static final int bg_spinner_item_normal=0x7f02000e;
        public static final int bg_spinner_item_selected=0x7f02000f;
        public static final int bg_spinner_item_selector=0x7f020010;
        public static final int bg_title_spinner=0x7f020011;
        public static final int bg_titlebar=0x7f020012;
        public static final int bg_titlebar_click=0x7f020013;
        public static final int bg_titlebar_normal=0x7f020014;
        public static final int bg_titlebar_tip_green=0x7f020015;
        public static final int big_pictrue_bottom=0x7f020016;
        public static final int bottom_bg_mix=0x7f020017;
        public static final int bottom_shadow=0x7f020018;
        public static final int bottombar_tab_mix=0x7f020019;
        public static final int bottombar_tab_mix_normal=0x7f02001a;
        public static final int bottombar_tab_mix_selected_green=0x7f02001b;
        public static final int btn_green_disabled2=0x7f02001c;
        public static final int btn_green_normal=0x7f02001d;
        public static final int btn_login_blue=0x7f02001e;
        public static final int btn_login_blue_active=0x7f02001f;
        public static final int btn_login_confirm=0x7f020020;
        public static final int btn_login_norm=0x7f020021;
        public static final int btn_login_pre=0x7f020022;
        public static final int btn_login_register_blue=0x7f020023;
        public static final int btn_login_white_bg=0x7f020024;
        public static final int btn_register_confirm=0x7f020025;
        public static final int btn_register_norm=0x7f020026;
        public static final int btn_register_pre=0x7f020027;
        public static final int btn_white_click=0x7f020028;
        public static final int btn_white_disable=0x7f020029;
        public static final int btn_white_selector=0x7f02002a;
        public static final int chat_friend_words_bg=0x7f02002b;
        public static final int chat_my_words_line=0x7f02002c;
        public static final int chat_my_words_unread_bg=0x7f02002d;
        public static final int chat_progress_bar_green=0x7f02002e;
        public static final int conversations_ico_listnosend=0x7f02002f;
        public static final int dis_icon_app_list=0x7f020030;
        public static final int dis_icon_free_market=0x7f020031;
        public static final int dis_icon_friend=0x7f020032;
        public static final int dis_icon_hot_item=0x7f020033;
        public static final int divider=0x7f020034;
        public static final int down_icon=0x7f020035;
        public static final int goicon=0x7f020036;
        public static final int icon_arrow_left_big=0x7f020037;
        public static final int icon_arrow_left_gray_big=0x7f020038;
        public static final int icon_arrow_left_white_big=0x7f020039;
        public static final int icon_at_normal=0x7f02003a;
        public static final int icon_back_up=0x7f02003b;
        public static final int icon_black_off=0x7f02003c;
        public static final int icon_block_white=0x7f02003d;
        public static final int icon_camera_normal=0x7f02003e;
        public static final int icon_cancel_normal=0x7f02003f;
        public static final int icon_cancel_selected=0x7f020040;
        public static final int icon_cancel_selector=0x7f020041;
        public static final int icon_comment=0x7f020042;
        public static final int icon_common_normal=0x7f020043;
        public static final int icon_default_avatar=0x7f020044;
        public static final int icon_facebook=0x7f020045;
        public static final int icon_facebook_normal=0x7f020046;
        public static final int icon_forwarding_normal=0x7f020047;
        public static final int icon_like=0x7f020048;
        public static final int icon_liked=0x7f020049;
        public static final int icon_location=0x7f02004a;
        public static final int icon_login=0x7f02004b;
        public static final int icon_me_mycollect=0x7f02004c;
        public static final int icon_me_mypets=0x7f02004d;
        public static final int icon_me_mysettings=0x7f02004e;
        public static final int icon_mix_chat=0x7f02004f;
        public static final int icon_mix_email=0x7f020050;
        public static final int icon_mix_sns=0x7f020051;
        public static final int icon_mix_voip=0x7f020052;
        public static final int icon_more=0x7f020053;
        public static final int icon_mypets_btn_add_nor=0x7f020054;
        public static final int icon_mysettings_aboutus=0x7f020055;
        public static final int icon_mysettings_changepwd=0x7f020056;
        public static final int icon_mysettings_feedback=0x7f020057;
        public static final int icon_mysettings_protocol=0x7f020058;
        public static final int icon_password=0x7f020059;
        public static final int icon_progress1=0x7f02005a;
        public static final int icon_progress10=0x7f02005b;
        public static final int icon_progress10_large=0x7f02005c;
        public static final int icon_progress11=0x7f02005d;
        public static final int icon_progress11_large=0x7f02005e;
        public static final int icon_progress12=0x7f02005f;
        public static final int icon_progress12_large=0x7f020060;
        public static final int icon_progress13_large=0x7f020061;
        public static final int icon_progress1_large=0x7f020062;
        public static final int icon_progress2=0x7f020063;
        public static final int icon_progress2_large=0x7f020064;
        public static final int icon_progress3=0x7f020065;
        public static final int icon_progress3_large=0x7f020066;
        public static final int icon_progress4=0x7f020067;
        public static final int icon_progress4_large=0x7f020068;
        public static final int icon_progress5=0x7f020069;
        public static final int icon_progress5_large=0x7f02006a;
        public static final int icon_progress6=0x7f02006b;
        public static final int icon_progress6_large=0x7f02006c;
        public static final int icon_progress7=0x7f02006d;
        public static final int icon_progress7_large=0x7f02006e;
        public static final int icon_progress8=0x7f02006f;
        public static final int icon_progress8_large=0x7f020070;
        public static final int icon_progress9=0x7f020071;
        public static final int icon_progress9_large=0x7f020072;
        public static final int icon_progress_25_1=0x7f020073;
        public static final int icon_progress_25_10=0x7f020074;
        public static final int icon_progress_25_11=0x7f020075;
        public static final int icon_progress_25_12=0x7f020076;
        public static final int icon_progress_25_2=0x7f020077;
        public static final int icon_progress_25_3=0x7f020078;
        public static final int icon_progress_25_4=0x7f020079;
        public static final int icon_progress_25_5=0x7f02007a;
        public static final int icon_progress_25_6=0x7f02007b;
        public static final int icon_progress_25_7=0x7f02007c;
        public static final int icon_progress_25_8=0x7f02007d;
        public static final int icon_progress_25_9=0x7f02007e;
        public static final int icon_publish=0x7f02007f;
        public static final int icon_publish_press=0x7f020080;
        public static final int icon_publish_selector=0x7f020081;
        public static final int icon_register_mail=0x7f020082;
        public static final int icon_search=0x7f020083;
        public static final int icon_search_gray=0x7f020084;
        public static final int icon_search_white=0x7f020085;
        public static final int icon_share_normal=0x7f020086;
        public static final int icon_strenger_normal=0x7f020087;
        public static final int icon_tab_discover=0x7f020088;
        public static final int icon_tab_discover_selected=0x7f020089;
        public static final int icon_tab_discover_selector=0x7f02008a;
        public static final int icon_tab_message=0x7f02008b;
        public static final int icon_tab_message_selected=0x7f02008c;
        public static final int icon_tab_message_selector=0x7f02008d;
        public static final int icon_tab_newfeed=0x7f02008e;
        public static final int icon_tab_newfeed_selected=0x7f02008f;
        public static final int icon_tab_newfeed_selector=0x7f020090;
        public static final int icon_tab_petshome=0x7f020091;
        public static final int icon_tab_petshome_selected=0x7f020092;
        public static final int icon_tab_petshome_selector=0x7f020093;
        public static final int icon_tab_profile=0x7f020094;
        public static final int icon_tab_profile_selected=0x7f020095;
        public static final int icon_tab_profile_selector=0x7f020096;
        public static final int icon_take_pictures=0x7f020097;
        public static final int icon_titlebar_more=0x7f020098;
        public static final int icon_twitter_normal=0x7f020099;
        public static final int icon_video_normal=0x7f02009a;
        public static final int icon_video_play=0x7f02009b;
        public static final int im_pic_pre=0x7f02009c;
        public static final int line_titlebar=0x7f02009d;
        public static final int login_ico_account=0x7f02009e;
        public static final int login_ico_code=0x7f02009f;
        public static final int main_tab_left=0x7f0200a0;
        public static final int mis_show_time_bg=0x7f0200a1;
        public static final int mypets_view_time=0x7f0200a2;
        public static final int new_advice=0x7f0200a3;
        public static final int new_feed=0x7f0200a4;
        public static final int new_goods=0x7f0200a5;
        public static final int new_topic=0x7f0200a6;
        public static final int newchat_bg_input_up=0x7f0200a7;
        public static final int pets_header_defult=0x7f0200a8;
        public static final int pictrue_download=0x7f0200a9;
        public static final int progress_im_download=0x7f0200aa;
        public static final int progressbar_mini=0x7f0200ab;
        public static final int ptr_rotate_arrow=0x7f0200ac;
        public static final int publish_cance_back=0x7f0200ad;
        public static final int publish_cancel_front=0x7f0200ae;
        public static final int pulltorefresh_down_arrow=0x7f0200af;
        public static final int pulltorefresh_up_arrow=0x7f0200b0;
        public static final int refresh1=0x7f0200b1;
        public static final int refresh2=0x7f0200b2;
        public static final int refresh3=0x7f0200b3;
        public static final int refresh4=0x7f0200b4;
        public static final int search_bg=0x7f0200b5;
        public static final int send_btn_bg=0x7f0200b6;
        public static final int sns_bg_common=0x7f0200b7;
        public static final int sns_bottom_shadow=0x7f0200b8;
        public static final int sns_common_bg=0x7f0200b9;
        public static final int sns_imagebg_default=0x7f0200ba;
        public static final int sns_item_btn_selected=0x7f0200bb;
        public static final int sns_item_line=0x7f0200bc;
        public static final int sns_list_top_bg=0x7f0200bd;
        public static final int sns_welcome_btn=0x7f0200be;
        public static final int start_screen=0x7f0200bf;
        public static final int tab_contact_bg=0x7f0200c0;
    }
    public static final class id {
        public static final int about_img=0x7f0a0124;
        public static final int about_lay=0x7f0a0126;
        public static final int about_tip=0x7f0a0125;
        public static final int actionbar=0x7f0a002d;
        public static final int actionbar_back=0x7f0a002f;
        public static final int actionbar_back_container=0x7f0a002e;
        public static final int actionbar_buttons=0x7f0a0031;
        public static final int actionbar_featrue=0x7f0a0033;
        public static final int actionbar_logo=0x7f0a0030;
        public static final int actionbar_menu_1=0x7f0a003c;
        public static final int actionbar_menu_2=0x7f0a003e;
        public static final int actionbar_menu_3=0x7f0a0040;
        public static final int actionbar_menu_container=0x7f0a003a;
        public static final int actionbar_menu_more=0x7f0a0042;
        public static final int actionbar_menu_more_icon=0x7f0a0043;
        public static final int actionbar_title=0x7f0a0032;
        public static final int addr_info_txt=0x7f0a0108;
        public static final int addr_lay=0x7f0a0105;
        public static final int addr_right_arrow=0x7f0a0107;
        public static final int addr_tip=0x7f0a0106;
        public static final int app_list=0x7f0a00c2;
        public static final int back=0x7f0a012b;
        public static final int back_image=0x7f0a012c;
        public static final int back_imageView=0x7f0a001f;
        public static final int back_imageView_front=0x7f0a0020;
        public static final int bar_container=0x7f0a0045;
        public static final int blog_comment_lay=0x7f0a0069;
        public static final int blog_feed_comment_et=0x7f0a0001;
        public static final int blog_feed_comment_iv=0x7f0a004d;
        public static final int blog_feed_liked_iv=0x7f0a004f;
        public static final int blog_feed_liked_tv=0x7f0a0050;
        public static final int blog_feed_publish_et=0x7f0a0010;
        public static final int blog_item_lay=0x7f0a0057;
        public static final int blog_like_lay=0x7f0a006b;
        public static final int blog_textview=0x7f0a000c;
        public static final int bottom_button_lay=0x7f0a00a7;
        public static final int bottom_comment_layout=0x7f0a0051;
        public static final int bottom_frameLayout=0x7f0a008a;
        public static final int bottom_layout=0x7f0a004b;
        public static final int bottom_shadow=0x7f0a006f;
        public static final int bottom_view=0x7f0a004a;
        public static final int btn_changepwd=0x7f0a0074;
        public static final int btn_del=0x7f0a00e5;
        public static final int btn_feed_list=0x7f0a00c7;
        public static final int btn_login=0x7f0a001d;
        public static final int btn_logout=0x7f0a012a;
        public static final int btn_new_feed=0x7f0a00c6;
        public static final int btn_register=0x7f0a001e;
        public static final int cancel=0x7f0a011e;
        public static final int chat_edittext=0x7f0a00b1;
        public static final int chat_image_layout=0x7f0a0003;
        public static final int chat_item_lay=0x7f0a0075;
        public static final int chat_item_left_context=0x7f0a0079;
        public static final int chat_item_left_head=0x7f0a0077;
        public static final int chat_item_left_msg=0x7f0a0076;
        public static final int chat_item_right_context=0x7f0a007d;
        public static final int chat_item_right_head=0x7f0a007b;
        public static final int chat_item_right_msg=0x7f0a007a;
        public static final int chat_left_layout=0x7f0a0078;
        public static final int chat_pro_layout=0x7f0a0006;
        public static final int chat_pro_txt=0x7f0a0007;
        public static final int chat_right_layout=0x7f0a007c;
        public static final int chat_show_time=0x7f0a007e;
        public static final int chat_title=0x7f0a0035;
        public static final int chat_title_name=0x7f0a0037;
        public static final int chat_title_status=0x7f0a0036;
        public static final int city_txt=0x7f0a009b;
        public static final int click_get_more=0x7f0a010f;
        public static final int comment_content_et=0x7f0a0002;
        public static final int comment_edittext=0x7f0a0052;
        public static final int comment_layout=0x7f0a004c;
        public static final int concern_btn=0x7f0a00a9;
        public static final int concern_count_txt=0x7f0a00a0;
        public static final int concern_lay=0x7f0a009f;
        public static final int concern_txt=0x7f0a00a1;
        public static final int content_container=0x7f0a0046;
        public static final int content_layout=0x7f0a0021;
        public static final int cube_views_load_more_default_footer_text_view=0x7f0a0084;
        public static final int direct_msg_btn=0x7f0a00a8;
        public static final int discuss_list=0x7f0a0087;
        public static final int discuss_list_layout=0x7f0a0086;
        public static final int discuss_textview=0x7f0a000d;
        public static final int divider=0x7f0a0028;
        public static final int down_username=0x7f0a001a;
        public static final int download_view=0x7f0a0008;
        public static final int edit_container=0x7f0a00af;
        public static final int edit_info=0x7f0a0012;
        public static final int et_newpassword=0x7f0a0073;
        public static final int et_oldpassword=0x7f0a0071;
        public static final int fans_count_txt=0x7f0a00a3;
        public static final int fans_lay=0x7f0a00a2;
        public static final int fans_txt=0x7f0a00a4;
        public static final int feed_content_tv=0x7f0a00f2;
        public static final int feed_detail_layout=0x7f0a0054;
        public static final int feed_detail_list=0x7f0a0056;
        public static final int feed_detail_refresh_layout=0x7f0a0055;
        public static final int feedinfo_lay=0x7f0a00f0;
        public static final int firstBtnLine=0x7f0a00c5;
        public static final int follow_btn=0x7f0a0092;
        public static final int follow_displayname=0x7f0a0090;
        public static final int follow_head=0x7f0a008e;
        public static final int follow_item_lay=0x7f0a008d;
        public static final int follow_listview=0x7f0a008c;
        public static final int follow_sign_tv=0x7f0a0091;
        public static final int followinfo_item=0x7f0a008f;
        public static final int follows_info_lay=0x7f0a009e;
        public static final int foot_arrowImageView=0x7f0a00b2;
        public static final int foot_lastUpdatedTextView=0x7f0a00b5;
        public static final int foot_progressBar=0x7f0a00b3;
        public static final int foot_tipsTextView=0x7f0a00b4;
        public static final int free_market_list=0x7f0a0094;
        public static final int friend_blog=0x7f0a00bc;
        public static final int friend_pets_grid=0x7f0a00a6;
        public static final int friend_pets_lay=0x7f0a00a5;
        public static final int get_more_layout=0x7f0a010d;
        public static final int get_more_refresh_progress=0x7f0a010e;
        public static final int get_more_refresh_text=0x7f0a0110;
        public static final int get_more_shadow=0x7f0a0111;
        public static final int gray_horizontal_center=0x7f0a00ad;
        public static final int gray_left=0x7f0a00ac;
        public static final int gray_top=0x7f0a00aa;
        public static final int gray_vertical_center=0x7f0a00ab;
        public static final int head_arrowImageView=0x7f0a00b7;
        public static final int head_contentLayout=0x7f0a00b6;
        public static final int head_iv=0x7f0a00f1;
        public static final int head_lastUpdatedTextView=0x7f0a00ba;
        public static final int head_progressBar=0x7f0a00b8;
        public static final int head_tipsTextView=0x7f0a00b9;
        public static final int header_txt=0x7f0a00fb;
        public static final int headlayout=0x7f0a0112;
        public static final int hot_item=0x7f0a00bf;
        public static final int icon_app_list=0x7f0a00c3;
        public static final int icon_friend_blog=0x7f0a00bd;
        public static final int icon_hot_item=0x7f0a00c0;
        public static final int im_contact=0x7f0a0009;
        public static final int img_bigicon=0x7f0a006e;
        public static final int img_delete=0x7f0a00f5;
        public static final int img_myfav=0x7f0a00cc;
        public static final int img_mypets=0x7f0a00c9;
        public static final int img_mysetting=0x7f0a00cf;
        public static final int iv_big_image=0x7f0a0005;
        public static final int iv_smail_image=0x7f0a0004;
        public static final int layout=0x7f0a0047;
        public static final int left_spinner=0x7f0a0034;
        public static final int like_layout=0x7f0a004e;
        public static final int linearLayout=0x7f0a000a;
        public static final int list_back_top=0x7f0a0088;
        public static final int list_back_top_img=0x7f0a0089;
        public static final int load_more_list_view_container=0x7f0a0062;
        public static final int load_more_list_view_ptr_frame=0x7f0a0061;
        public static final int location_iv=0x7f0a0013;
        public static final int location_tv=0x7f0a0014;
        public static final int loginLayout=0x7f0a0018;
        public static final int main_lay=0x7f0a00bb;
        public static final int manager_cursor=0x7f0a000e;
        public static final int manager_viewpage=0x7f0a000f;
        public static final int market_content_layout=0x7f0a0093;
        public static final int market_textview=0x7f0a000b;
        public static final int member_manager=0x7f0a00f7;
        public static final int menu_1_separator=0x7f0a003b;
        public static final int menu_2_separator=0x7f0a003d;
        public static final int menu_3_separator=0x7f0a003f;
        public static final int menu_more_separator=0x7f0a0041;
        public static final int message_list=0x7f0a00b0;
        public static final int message_refresh_layout=0x7f0a00ae;
        public static final int my_collection_lay=0x7f0a00d1;
        public static final int my_fav_lay=0x7f0a00cb;
        public static final int my_pets_lay=0x7f0a00c8;
        public static final int my_settings_lay=0x7f0a00ce;
        public static final int myfav_txt=0x7f0a00cd;
        public static final int mypets_lay=0x7f0a00d2;
        public static final int mypets_txt=0x7f0a00ca;
        public static final int mysetting_txt=0x7f0a00d0;
        public static final int name_info=0x7f0a0098;
        public static final int navigation_spinner_image=0x7f0a00d4;
        public static final int navigation_spinner_sub_title=0x7f0a00d6;
        public static final int navigation_spinner_title=0x7f0a00d5;
        public static final int navigation_spinner_unread_num=0x7f0a00d7;
        public static final int new_pets_lay=0x7f0a00d8;
        public static final int nick_right_arrow=0x7f0a00ff;
        public static final int nickname_info_txt=0x7f0a0100;
        public static final int nickname_lay=0x7f0a00fd;
        public static final int nickname_tip=0x7f0a00fe;
        public static final int pet_detail_lay=0x7f0a00eb;
        public static final int pet_detail_list=0x7f0a00ec;
        public static final int pet_image=0x7f0a00f4;
        public static final int pet_info=0x7f0a00f3;
        public static final int pets_grid=0x7f0a00d3;
        public static final int pets_header=0x7f0a00da;
        public static final int pets_info_lay=0x7f0a00e7;
        public static final int pets_lay=0x7f0a00e6;
        public static final int pets_name_txt=0x7f0a00e8;
        public static final int pets_profile_lay=0x7f0a00d9;
        public static final int pets_type_txt=0x7f0a00e9;
        public static final int petsgender_edit=0x7f0a00e4;
        public static final int petsgender_lay=0x7f0a00e2;
        public static final int petsgender_tip=0x7f0a00e3;
        public static final int petsname_edit=0x7f0a00de;
        public static final int petsname_lay=0x7f0a00dc;
        public static final int petsname_tip=0x7f0a00dd;
        public static final int petstype_edit=0x7f0a00e1;
        public static final int petstype_lay=0x7f0a00df;
        public static final int petstype_tip=0x7f0a00e0;
        public static final int photo_gridView=0x7f0a0017;
        public static final int photo_iv=0x7f0a006d;
        public static final int plus_img=0x7f0a00f8;
        public static final int profile_info_et=0x7f0a00f9;
        public static final int profile_info_lay=0x7f0a0096;
        public static final int profile_lay=0x7f0a0095;
        public static final int profile_modfy_lay=0x7f0a00fa;
        public static final int profile_modify_header=0x7f0a00fc;
        public static final int protocol_img=0x7f0a0128;
        public static final int protocol_lay=0x7f0a0127;
        public static final int protocol_tip=0x7f0a0129;
        public static final int province_txt=0x7f0a009a;
        public static final int ptr_classic_header_rotate_view=0x7f0a0082;
        public static final int ptr_classic_header_rotate_view_header_last_update=0x7f0a0081;
        public static final int ptr_classic_header_rotate_view_header_text=0x7f0a007f;
        public static final int ptr_classic_header_rotate_view_header_title=0x7f0a0080;
        public static final int ptr_classic_header_rotate_view_progressbar=0x7f0a0083;
        public static final int publish_blog=0x7f0a0022;
        public static final int publish_goods=0x7f0a0025;
        public static final int publish_suggest=0x7f0a0024;
        public static final int publish_topic=0x7f0a0023;
        public static final int pull_to_refresh_image=0x7f0a0114;
        public static final int pull_to_refresh_progress=0x7f0a0113;
        public static final int pull_to_refresh_text=0x7f0a0115;
        public static final int pull_to_refresh_time=0x7f0a0116;
        public static final int pull_to_refreshing=0x7f0a0117;
        public static final int resetpassword_lay=0x7f0a0123;
        public static final int right_arrow=0x7f0a009d;
        public static final int right_btn=0x7f0a012e;
        public static final int right_done_btn=0x7f0a012f;
        public static final int right_spinner=0x7f0a0039;
        public static final int right_spinner_separator=0x7f0a0038;
        public static final int root_view=0x7f0a0049;
        public static final int sale_txt=0x7f0a00ea;
        public static final int search_bar=0x7f0a0044;
        public static final int search_friend=0x7f0a011d;
        public static final int search_key_editText=0x7f0a0027;
        public static final int search_lay=0x7f0a008b;
        public static final int search_left_icon=0x7f0a011c;
        public static final int search_result_listView=0x7f0a0029;
        public static final int search_right_icon=0x7f0a0120;
        public static final int search_right_icon_separator=0x7f0a011f;
        public static final int searchbar_back=0x7f0a011a;
        public static final int searchbar_back_container=0x7f0a0119;
        public static final int searchbar_logo=0x7f0a011b;
        public static final int send_btn=0x7f0a0053;
        public static final int session_item_lay=0x7f0a0121;
        public static final int settings_lay=0x7f0a0122;
        public static final int sex_info_txt=0x7f0a0104;
        public static final int sex_lay=0x7f0a0101;
        public static final int sex_right_arrow=0x7f0a0103;
        public static final int sex_tip=0x7f0a0102;
        public static final int signatrue_lay=0x7f0a0109;
        public static final int signature_info_txt=0x7f0a010c;
        public static final int signature_right_arrow=0x7f0a010b;
        public static final int signature_tip=0x7f0a010a;
        public static final int signature_txt=0x7f0a009c;
        public static final int sns_back_top=0x7f0a0064;
        public static final int sns_back_top_img=0x7f0a0065;
        public static final int sns_comment_count_tv=0x7f0a005e;
        public static final int sns_comment_iv=0x7f0a006a;
        public static final int sns_displayname=0x7f0a005a;
        public static final int sns_facebook_list=0x7f0a0063;
        public static final int sns_feed_layout=0x7f0a0060;
        public static final int sns_guid_layout=0x7f0a0066;
        public static final int sns_head=0x7f0a0058;
        public static final int sns_liked_count_tv=0x7f0a005f;
        public static final int sns_liked_iv=0x7f0a006c;
        public static final int sns_msg=0x7f0a005c;
        public static final int sns_msg_title=0x7f0a0085;
        public static final int sns_photo_gridView=0x7f0a005d;
        public static final int sns_publish_et=0x7f0a0011;
        public static final int sns_publish_title_et=0x7f0a002c;
        public static final int sns_status_item=0x7f0a0059;
        public static final int sns_time=0x7f0a005b;
        public static final int suggest_publish_et=0x7f0a002b;
        public static final int suggest_publish_lay=0x7f0a002a;
        public static final int tab_btn_view=0x7f0a0132;
        public static final int tab_container=0x7f0a0130;
        public static final int tab_imagebtn_message=0x7f0a0133;
        public static final int tab_imagebtn_newfeed=0x7f0a0135;
        public static final int tab_imagebtn_view=0x7f0a0131;
        public static final int tab_textview_message=0x7f0a0134;
        public static final int text_max_size_tv=0x7f0a0015;
        public static final int text_size_tv=0x7f0a0016;
        public static final int time_iv=0x7f0a00ef;
        public static final int time_lay=0x7f0a00ed;
        public static final int time_tv=0x7f0a00ee;
        public static final int title=0x7f0a0068;
        public static final int title_layout=0x7f0a0000;
        public static final int title_textView=0x7f0a012d;
        public static final int top_title=0x7f0a0067;
        public static final int tv_face_tip=0x7f0a00db;
        public static final int tv_forgetPassword=0x7f0a001c;
        public static final int tv_newpassword=0x7f0a0072;
        public static final int tv_oldpassword=0x7f0a0070;
        public static final int tv_pet_name=0x7f0a00f6;
        public static final int tv_service_protocol=0x7f0a0026;
        public static final int txt_account=0x7f0a0019;
        public static final int txt_app_list=0x7f0a00c4;
        public static final int txt_friend_blog=0x7f0a00be;
        public static final int txt_hot_item=0x7f0a00c1;
        public static final int txt_password=0x7f0a001b;
        public static final int user_header=0x7f0a0097;
        public static final int user_name_txt=0x7f0a0099;
        public static final int webview=0x7f0a0118;
        public static final int wizard_view=0x7f0a0048;
    }
    public static final class layout {
        public static final int activity_blog_feed_comment=0x7f030000;
        public static final int activity_chat_image_view=0x7f030001;
        public static final int activity_content_layout=0x7f030002;
        public static final int activity_goods_publish=0x7f030003;
        public static final int activity_login=0x7f030004;
        public static final int activity_publish=0x7f030005;
        public static final int activity_register=0x7f030006;
        public static final int activity_search=0x7f030007;
        public static final int activity_suggest_publish=0x7f030008;
        public static final int activity_topic_publish=0x7f030009;
        public static final int bar_container=0x7f03000a;
        public static final int basic_action_bar=0x7f03000b;
        public static final int basic_tab=0x7f03000c;
        public static final int blog_feed_detail=0x7f03000d;
        public static final int blog_feed_detail_header=0x7f03000e;
        public static final int blog_feed_list=0x7f03000f;
        public static final int blog_feed_list_item=0x7f030010;
        public static final int blog_feed_photo_grid_item=0x7f030011;
        public static final int blog_feed_publish=0x7f030012;
        public static final int blog_imageshower=0x7f030013;
        public static final int blog_list_photo_grid_item=0x7f030014;
        public static final int bottom_shadow=0x7f030015;
        public static final int change_password_activity=0x7f030016;
        public static final int chat_list_item=0x7f030017;
        public static final int comment_list_item=0x7f030018;
        public static final int cube_ptr_classic_default_header=0x7f030019;
        public static final int cube_ptr_simple_loading=0x7f03001a;
        public static final int cube_views_load_more_default_footer=0x7f03001b;
        public static final int discuss_detail_header=0x7f03001c;
        public static final int discuss_list_activity=0x7f03001d;
        public static final int discuss_topic_detail=0x7f03001e;
        public static final int disscuss_list_item=0x7f03001f;
        public static final int empty_header=0x7f030020;
        public static final int follow_list=0x7f030021;
        public static final int follow_list_item=0x7f030022;
        public static final int free_market_activity=0x7f030023;
        public static final int friend_profile=0x7f030024;
        public static final int gray_view=0x7f030025;
        public static final int im_chat=0x7f030026;
        public static final int list_foot_view=0x7f030027;
        public static final int list_head_view=0x7f030028;
        public static final int main=0x7f030029;
        public static final int maintab_discover=0x7f03002a;
        public static final int maintab_midtab=0x7f03002b;
        public static final int maintab_profile=0x7f03002c;
        public static final int market_goods_detail=0x7f03002d;
        public static final int market_goods_detail_header=0x7f03002e;
        public static final int my_collection=0x7f03002f;
        public static final int my_pets_activity=0x7f030030;
        public static final int navigation_spinner_row=0x7f030031;
        public static final int new_pets_activity=0x7f030032;
        public static final int pet_detail_activity=0x7f030033;
        public static final int pet_detail_list_item=0x7f030034;
        public static final int pets_grid_list=0x7f030035;
        public static final int profile_info_edit=0x7f030036;
        public static final int profile_modify=0x7f030037;
        public static final int pull_to_refresh_get_more=0x7f030038;
        public static final int pull_to_refresh_header=0x7f030039;
        public static final int reset_password_activity=0x7f03003a;
        public static final int search_bar=0x7f03003b;
        public static final int session_list=0x7f03003c;
        public static final int session_list_item=0x7f03003d;
        public static final int settings=0x7f03003e;
        public static final int settings_about_activity=0x7f03003f;
        public static final int settings_protocol_activity=0x7f030040;
        public static final int tab_title=0x7f030041;
        public static final int tab_view_discover=0x7f030042;
        public static final int tab_view_messagetab=0x7f030043;
        public static final int tab_view_newfeedtab=0x7f030044;
        public static final int tab_view_petshome=0x7f030045;
        public static final int tab_view_profile=0x7f030046;
    }
    public static final class string {
        public static final int action_settings=0x7f050009;
        public static final int agree=0x7f05002f;
        public static final int app_name=0x7f05000e;
        public static final int change_password_title=0x7f05005b;
        public static final int chat_settings_fontsize_small=0x7f050035;
        public static final int chat_title=0x7f05004b;
        public static final int choose_all=0x7f050010;
        public static final int choose_none=0x7f050011;
        public static final int clear_all=0x7f050012;
        public static final int cube_ptr_hours_ago=0x7f050008;
        public static final int cube_ptr_last_update=0x7f050005;
        public static final int cube_ptr_minutes_ago=0x7f050007;
        public static final int cube_ptr_pull_down=0x7f050000;
        public static final int cube_ptr_pull_down_to_refresh=0x7f050001;
        public static final int cube_ptr_refresh_complete=0x7f050004;
        public static final int cube_ptr_refreshing=0x7f050003;
        public static final int cube_ptr_release_to_refresh=0x7f050002;
        public static final int cube_ptr_seconds_ago=0x7f050006;
        public static final int cube_views_load_more_click_to_load_more=0x7f05000b;
        public static final int cube_views_load_more_loaded_empty=0x7f05000d;
        public static final int cube_views_load_more_loaded_no_more=0x7f05000c;
        public static final int cube_views_load_more_loading=0x7f05000a;
        public static final int dis_app_list_txt=0x7f050062;
        public static final int dis_friend_blog_txt=0x7f050060;
        public static final int dis_hot_item_txt=0x7f050061;
        public static final int discover_title=0x7f050048;
        public static final int edit_pets_title=0x7f050065;
        public static final int email_get_more_from_local=0x7f050029;
        public static final int error_code_209001000=0x7f050019;
        public static final int error_code_209001001=0x7f05001a;
        public static final int error_code_209001002=0x7f05001b;
        public static final int error_code_209001003=0x7f05001c;
        public static final int error_code_209001004=0x7f05001d;
        public static final int error_code_default=0x7f050018;
        public static final int feed_detail_title=0x7f05004a;
        public static final int feed_list_title_all=0x7f050044;
        public static final int feed_list_title_con=0x7f050045;
        public static final int feed_list_title_follow=0x7f050046;
        public static final int follow_btn_txt=0x7f05006b;
        public static final int friend_profile_title=0x7f05006a;
        public static final int homepage_tabtitle_discuss=0x7f05002c;
        public static final int homepage_tabtitle_freemarket=0x7f05002a;
        public static final int homepage_tabtitle_petsblog=0x7f05002b;
        public static final int last_refresh=0x7f050024;
        public static final int login_register=0x7f050071;
        public static final int login_title=0x7f050070;
        public static final int me_concern_txt=0x7f05004c;
        public static final int me_fans_txt=0x7f05004d;
        public static final int me_mycollect_txt=0x7f050072;
        public static final int me_mypets_txt=0x7f05004e;
        public static final int me_mysetting_txt=0x7f050050;
        public static final int new_feed_title=0x7f050043;
        public static final int new_pets_title=0x7f050064;
        public static final int password_digits=0x7f05006f;
        public static final int pet_delete=0x7f05006e;
        public static final int pet_detail_title=0x7f050066;
        public static final int pet_edit=0x7f05006d;
        public static final int pets_gender=0x7f050069;
        public static final int pets_name=0x7f050067;
        public static final int pets_type=0x7f050068;
        public static final int profile_infoedit_title_addr=0x7f05005e;
        public static final int profile_infoedit_title_gender=0x7f05005d;
        public static final int profile_infoedit_title_nick=0x7f05005c;
        public static final int profile_infoedit_title_signature=0x7f05005f;
        public static final int profile_modify_addr_txt=0x7f050055;
        public static final int profile_modify_header_txt=0x7f050052;
        public static final int profile_modify_nick_txt=0x7f050053;
        public static final int profile_modify_sex_txt=0x7f050054;
        public static final int profile_modify_signature_txt=0x7f050056;
        public static final int profile_modify_title=0x7f050051;
        public static final int profile_title=0x7f050049;
        public static final int pull_down_refresh=0x7f05001f;
        public static final int pull_refresh_date_format=0x7f050025;
        public static final int pull_to_refresh_pull_label=0x7f050026;
        public static final int pull_to_refresh_refreshing_default_label=0x7f050027;
        public static final int pull_to_refresh_release_label=0x7f050028;
        public static final int pull_up_refresh=0x7f050021;
        public static final int refreshing=0x7f050020;
        public static final int refreshing_more=0x7f050023;
        public static final int release_refresh=0x7f05001e;
        public static final int release_refresh_more=0x7f050022;
        public static final int reset_password_title=0x7f05005a;
        public static final int selected=0x7f05000f;
        public static final int service_tip=0x7f05002d;
        public static final int session_title=0x7f050047;
        public static final int set_photo=0x7f050063;
        public static final int settings_about_title=0x7f050059;
        public static final int settings_protocol_title=0x7f050058;
        public static final int settings_title=0x7f050057;
        public static final int sns_publish_feed=0x7f05003a;
        public static final int sns_publish_feed_comment=0x7f05003e;
        public static final int sns_publish_good=0x7f05003b;
        public static final int sns_publish_suggest=0x7f05003d;
        public static final int sns_publish_topic=0x7f05003c;
        public static final int suggest_text=0x7f050037;
        public static final int tab_contactsLabel=0x7f050013;
        public static final int tab_discover_text=0x7f050041;
        public static final int tab_home_text=0x7f05003f;
        public static final int tab_message_text=0x7f050040;
        public static final int tab_mixLabel=0x7f050015;
        public static final int tab_moneyLabel=0x7f050017;
        public static final int tab_profileLabel=0x7f050014;
        public static final int tab_profile_text=0x7f050042;
        public static final int tab_usageLabel=0x7f050016;
        public static final int third_sns_publish_comment=0x7f050031;
        public static final int third_sns_publish_like=0x7f050030;
        public static final int third_sns_publish_quote_tweet=0x7f050034;
        public static final int third_sns_publish_reply=0x7f050032;
        public static final int third_sns_publish_retweet=0x7f050033;
        public static final int third_sns_thousand=0x7f050039;
        public static final int third_sns_update_to=0x7f050038;
        public static final int unfollow_btn_txt=0x7f05006c;
        public static final int welcome_sns=0x7f05002e;
        public static final int what_is_on_your_mind=0x7f050036;
        public static final int z=0x7f05004f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090002;
        public static final int ProgressBar_im_download=0x7f090001;
        public static final int Theme_IOSched=0x7f090004;
        public static final int Theme_Main=0x7f090005;
        public static final int Transparent=0x7f090006;
        public static final int anim_progressbar_style=0x7f090003;
    }
    public static final class styleable {
        /** Attributes that can be used with a PtrClassicHeader.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PtrClassicHeader_ptr_rotate_ani_time ptr_rotate_ani_time}</code></td><td></td></tr>
           </table>
           @see #PtrClassicHeader_ptr_rotate_ani_time
         */
        public static final int[] PtrClassicHeader = {
            0x7f010008
        };
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_rotate_ani_time}</code>
          attribute's value can be found in the {@link #PtrClassicHeader} array.
          @attr name cn.sydatro.tortoise:ptr_rotate_ani_time
        */
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        /** Attributes that can be used with a PtrFrameLayout.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_content ptr_content}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_duration_to_close ptr_duration_to_close}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_duration_to_close_header ptr_duration_to_close_header}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_header ptr_header}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_keep_header_when_refresh ptr_keep_header_when_refresh}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_pull_to_fresh ptr_pull_to_fresh}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_ratio_of_header_height_to_refresh ptr_ratio_of_header_height_to_refresh}</code></td><td></td></tr>
           <tr><td><code>{@link #PtrFrameLayout_ptr_resistance ptr_resistance}</code></td><td></td></tr>
           </table>
           @see #PtrFrameLayout_ptr_content
           @see #PtrFrameLayout_ptr_duration_to_close
           @see #PtrFrameLayout_ptr_duration_to_close_header
           @see #PtrFrameLayout_ptr_header
           @see #PtrFrameLayout_ptr_keep_header_when_refresh
           @see #PtrFrameLayout_ptr_pull_to_fresh
           @see #PtrFrameLayout_ptr_ratio_of_header_height_to_refresh
           @see #PtrFrameLayout_ptr_resistance
         */
        public static final int[] PtrFrameLayout = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_content}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_content
        */
        public static final int PtrFrameLayout_ptr_content = 1;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_duration_to_close}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_duration_to_close
        */
        public static final int PtrFrameLayout_ptr_duration_to_close = 4;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_duration_to_close_header}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_duration_to_close_header
        */
        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_header}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_header
        */
        public static final int PtrFrameLayout_ptr_header = 0;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_keep_header_when_refresh}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_keep_header_when_refresh
        */
        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_pull_to_fresh}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_pull_to_fresh
        */
        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_ratio_of_header_height_to_refresh}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_ratio_of_header_height_to_refresh
        */
        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        /**
          <p>This symbol is the offset where the <code>{@link cn.sydatro.tortoise.R.attr#ptr_resistance}</code>
          attribute's value can be found in the {@link #PtrFrameLayout} array.
          @attr name cn.sydatro.tortoise:ptr_resistance
        */
        public static final int PtrFrameLayout_ptr_resistance = 2;
    };
}
