/*
 * Maps each drawable resource name of the app to the int id that Android resource calls such as
 * Resources.getDrawable or ImageView.setImageResource accept. Every field is a public static final
 * int with a constant initializer, so the Java compiler copies the literal into each class that
 * reads it instead of loading it from here at run time. All 351 values share the prefix 0x7f02 and
 * differ only in their low 16 bits. Those bits run from 0x0000 to 0x015e with no gap, in the order
 * the fields appear. The class has no methods, instances or mutable state; it is only a table of
 * names to numbers.
 */
package com.garreno.ntc;

/**
 * Declared final and holding only static constants, so callers reach each id as a qualified static
 * field and never need an object. Because the values are inlined at compile time, changing a
 * number here has no effect on an already compiled caller until that caller is rebuilt. Until
 * then, two parts of the program would disagree about which image an id means.
 */
public final class R$drawable {
    /**
     * The packed id has three parts. The top byte 0x7f marks a resource of the application package
     * rather than the platform, the next byte 0x02 is the resource type shared by every entry in
     * this table, and the low 16 bits are the entry index. Here 0x7f020000 splits into 0x7f, 0x02
     * and 0x0000, so this is index 0, the first entry.
     */
    public static final int backward=0x7f020000;
    public static final int bg_btn=0x7f020001;
    public static final int bg_content=0x7f020002;
    public static final int bg_delwords=0x7f020003;
    public static final int bg_delwords_nor=0x7f020004;
    public static final int bg_delwords_sel=0x7f020005;
    public static final int bg_title=0x7f020006;
    /**
     * These four related names occupy four consecutive indexes, 0x07 through 0x0a, that is 7 to
     * 10. Neighbours in name order are always neighbours in value, because each field is exactly
     * one above the field before it.
     */
    public static final int btn_camera_review=0x7f020007;
    public static final int btn_camera_review_highlight=0x7f020008;
    public static final int btn_camera_review_normal=0x7f020009;
    public static final int btn_camera_review_pressed=0x7f02000a;
    public static final int bu_05_163icon=0x7f02000b;
    public static final int bu_05_163icon_s=0x7f02000c;
    public static final int button_comment=0x7f02000d;
    public static final int button_flower=0x7f02000e;
    public static final int button_follow=0x7f02000f;
    public static final int button_kok_back=0x7f020010;
    public static final int button_kok_redo=0x7f020011;
    public static final int button_settings_top=0x7f020012;
    public static final int button_share=0x7f020013;
    public static final int chk_kok_done=0x7f020014;
    public static final int chk_kok_switch=0x7f020015;
    public static final int close_normal=0x7f020016;
    public static final int close_press=0x7f020017;
    /**
     * The entry index is 0x18, or 24, one past close_press at 0x17. Since ids advance by exactly
     * one per field, a field's position in the table, counted from zero, always equals its low 16
     * bits.
     */
    public static final int close_selector=0x7f020018;
    public static final int comment_tag=0x7f020019;
    /**
     * The four common_0 names sit at 0x1a to 0x1d, that is 26 to 29. Names are ordered by
     * comparing them character by character, so these short names come before common_all_bg, where
     * '_' after the digit is compared with 'a'.
     */
    public static final int common_01=0x7f02001a;
    public static final int common_02=0x7f02001b;
    public static final int common_03=0x7f02001c;
    public static final int common_04=0x7f02001d;
    public static final int common_all_bg=0x7f02001e;
    public static final int common_camera_off=0x7f02001f;
    public static final int common_camera_on=0x7f020020;
    public static final int common_cover_no1=0x7f020021;
    public static final int common_coverloading=0x7f020022;
    public static final int common_line=0x7f020023;
    public static final int common_micbtn=0x7f020024;
    public static final int common_micbtn_press=0x7f020025;
    public static final int common_missico=0x7f020026;
    public static final int common_mrico=0x7f020027;
    public static final int common_nocomment=0x7f020028;
    public static final int common_note=0x7f020029;
    public static final int common_personalcover=0x7f02002a;
    public static final int common_portrait=0x7f02002b;
    public static final int common_portrait_no1=0x7f02002c;
    public static final int common_portrait_no2=0x7f02002d;
    public static final int common_portrait_no3=0x7f02002e;
    public static final int common_reset_account=0x7f02002f;
    public static final int common_search_bg=0x7f020030;
    public static final int common_searchico=0x7f020031;
    public static final int common_shortbarbg=0x7f020032;
    public static final int common_shortbtn_left=0x7f020033;
    public static final int common_shortbtn_left_selected=0x7f020034;
    public static final int common_shortbtn_mid=0x7f020035;
    public static final int common_shortbtn_mid_selected=0x7f020036;
    public static final int common_shortbtn_right=0x7f020037;
    public static final int common_shortbtn_right_selected=0x7f020038;
    public static final int common_songcover=0x7f020039;
    public static final int common_songcover_s=0x7f02003a;
    public static final int common_splash=0x7f02003b;
    public static final int common_startbtn=0x7f02003c;
    public static final int common_twobirdsicon=0x7f02003d;
    /**
     * This entry follows every common_ entry because ordering compares character codes. The names
     * common_ and cover_ agree on "co" and first differ at the third character, where 'm' sorts
     * before 'v'.
     */
    public static final int cover_no1=0x7f02003e;
    public static final int del_pic=0x7f02003f;
    public static final int dialog_background=0x7f020040;
    public static final int dialog_bg=0x7f020041;
    public static final int dota=0x7f020042;
    public static final int downloadfree=0x7f020043;
    public static final int game_state_bg=0x7f020044;
    /**
     * The entry index is 0x45, or 69. Any lookup of the launcher image by this id works only while
     * the caller was compiled against this same value.
     */
    public static final int ic_launcher=0x7f020045;
    public static final int icon=0x7f020046;
    /**
     * Six numbered names take six consecutive ids, 0x47 to 0x4c. An index can be derived by adding
     * one per step, for example icon04_selector = 0x47 + 3 = 0x4a.
     */
    public static final int icon01_selector=0x7f020047;
    public static final int icon02_selector=0x7f020048;
    public static final int icon03_selector=0x7f020049;
    public static final int icon04_selector=0x7f02004a;
    public static final int icon05_selector=0x7f02004b;
    public static final int icon06_selector=0x7f02004c;
    public static final int icon_delwords=0x7f02004d;
    public static final int image_background=0x7f02004e;
    public static final int kok_11_nosongico=0x7f02004f;
    public static final int kok_12_angrybird_bg=0x7f020050;
    public static final int kok_12_dot=0x7f020051;
    public static final int kok_12_mtv_angrybird=0x7f020052;
    public static final int kok_12_mtv_angrybird_s=0x7f020053;
    public static final int kok_12_mtv_back=0x7f020054;
    public static final int kok_12_mtv_btn_finishing=0x7f020055;
    public static final int kok_12_mtv_btn_redo=0x7f020056;
    public static final int kok_12_mtv_btn_redo_gery=0x7f020057;
    public static final int kok_12_mtv_btn_redo_s=0x7f020058;
    public static final int kok_12_mtv_btn_way=0x7f020059;
    public static final int kok_12_mtv_btn_way_s=0x7f02005a;
    public static final int kok_12_mtv_colorful=0x7f02005b;
    public static final int kok_12_mtv_green=0x7f02005c;
    public static final int kok_12_mtv_orange=0x7f02005d;
    public static final int kok_12_mtv_red=0x7f02005e;
    public static final int kok_12_mtv_yellow=0x7f02005f;
    public static final int kok_12_mtv_yellowicon=0x7f020060;
    public static final int kok_12_notegreen1=0x7f020061;
    public static final int kok_13_finish_button_1=0x7f020062;
    public static final int kok_13_finish_button_2=0x7f020063;
    public static final int kok_13_finish_button_3=0x7f020064;
    public static final int kok_13_finish_talk_bg=0x7f020065;
    public static final int kok_13_finish_talk_icon=0x7f020066;
    public static final int kok_14_14_blood=0x7f020067;
    public static final int kok_14_14_blood_bg=0x7f020068;
    public static final int kok_14_14_blood_black_bg=0x7f020069;
    public static final int kok_14_finish_close=0x7f02006a;
    public static final int kok_14_finish_surface=0x7f02006b;
    public static final int kok_15_flower=0x7f02006c;
    public static final int kok_15_heart=0x7f02006d;
    public static final int kok_15_playbtn=0x7f02006e;
    public static final int kok_15_playerbg=0x7f02006f;
    public static final int kok_15_singbar_black=0x7f020070;
    public static final int kok_15_singbar_blood=0x7f020071;
    public static final int kok_15_singbar_icon_1=0x7f020072;
    public static final int kok_15_singbar_icon_1_s=0x7f020073;
    public static final int kok_15_singbar_icon_1_ss=0x7f020074;
    public static final int kok_15_singbar_icon_2=0x7f020075;
    public static final int kok_15_singbar_icon_2_s=0x7f020076;
    public static final int kok_15_singbar_icon_3=0x7f020077;
    public static final int kok_15_singbar_icon_3_s=0x7f020078;
    public static final int kok_15_singbar_icon_4=0x7f020079;
    public static final int kok_15_singbar_icon_4_s=0x7f02007a;
    public static final int kok_15_singbar_logo_1=0x7f02007b;
    public static final int kok_15_singbar_logo_2=0x7f02007c;
    public static final int kok_15_stopbtn=0x7f02007d;
    public static final int kok_16_button_bg_1=0x7f02007e;
    public static final int kok_16_inputbg=0x7f02007f;
    public static final int kok_16_sendbtn=0x7f020080;
    public static final int kok_17_mtv_btn_begin=0x7f020081;
    public static final int kok_19_add_icon=0x7f020082;
    public static final int kok_19_closer_icon=0x7f020083;
    public static final int kok_19_greybg=0x7f020084;
    public static final int kok_19_map_bg=0x7f020085;
    public static final int kok_19_share_no=0x7f020086;
    public static final int kok_19_share_playit=0x7f020087;
    public static final int kok_19_share_qzone=0x7f020088;
    public static final int kok_19_share_qzone_s=0x7f020089;
    public static final int kok_19_share_renren=0x7f02008a;
    public static final int kok_19_share_renren_s=0x7f02008b;
    public static final int kok_19_share_success=0x7f02008c;
    public static final int kok_19_share_weibo=0x7f02008d;
    public static final int kok_19_share_weibo_s=0x7f02008e;
    /**
     * This entry comes after the kok_19_ group rather than before it because '_' has character
     * code 0x5F, above every digit ('9' is 0x39). So kok_19 sorts ahead of kok_1_, and
     * numeric-looking parts of names are never compared as numbers.
     */
    public static final int kok_1_earphoneico=0x7f02008f;
    public static final int kok_1_flowerico=0x7f020090;
    public static final int kok_1_scoreico=0x7f020091;
    public static final int kok_23_blood_blue=0x7f020092;
    public static final int kok_23_blood_blue_2=0x7f020093;
    public static final int kok_23_blood_oran=0x7f020094;
    public static final int kok_23_blood_oran_2=0x7f020095;
    public static final int kok_23_icon_wholenew=0x7f020096;
    public static final int kok_28_login_pad=0x7f020097;
    public static final int kok_28_login_register=0x7f020098;
    public static final int kok_29_163=0x7f020099;
    public static final int kok_29_location=0x7f02009a;
    public static final int kok_29_qqzone=0x7f02009b;
    public static final int kok_29_renren=0x7f02009c;
    public static final int kok_29_sina=0x7f02009d;
    public static final int kok_29_two=0x7f02009e;
    /**
     * The same character-code rule places kok_2_ after kok_29_ at index 0x9f, or 159. The rule
     * applies again at kok_3_, kok_4_ and the other single-digit groups further down.
     */
    public static final int kok_2_doubleline=0x7f02009f;
    public static final int kok_2_doubleline2=0x7f0200a0;
    public static final int kok_2_find01=0x7f0200a1;
    public static final int kok_2_find02=0x7f0200a2;
    public static final int kok_2_home01=0x7f0200a3;
    public static final int kok_2_home02=0x7f0200a4;
    public static final int kok_2_icon01=0x7f0200a5;
    public static final int kok_2_icon01_selected=0x7f0200a6;
    public static final int kok_2_icon02=0x7f0200a7;
    public static final int kok_2_icon02_selected=0x7f0200a8;
    public static final int kok_2_icon03=0x7f0200a9;
    public static final int kok_2_icon03_selected=0x7f0200aa;
    public static final int kok_2_icon04=0x7f0200ab;
    public static final int kok_2_icon04_selected=0x7f0200ac;
    public static final int kok_2_line=0x7f0200ad;
    public static final int kok_2_login01=0x7f0200ae;
    public static final int kok_2_login02=0x7f0200af;
    public static final int kok_2_match01=0x7f0200b0;
    public static final int kok_2_match02=0x7f0200b1;
    public static final int kok_2_mine01=0x7f0200b2;
    public static final int kok_2_mine02=0x7f0200b3;
    public static final int kok_2_notice01=0x7f0200b4;
    public static final int kok_2_notice02=0x7f0200b5;
    public static final int kok_2_orderbtn=0x7f0200b6;
    public static final int kok_2_orderbtn_s=0x7f0200b7;
    public static final int kok_2_setup01=0x7f0200b8;
    public static final int kok_2_setup02=0x7f0200b9;
    public static final int kok_2_woodbg=0x7f0200ba;
    public static final int kok_30_ads=0x7f0200bb;
    public static final int kok_30_download=0x7f0200bc;
    public static final int kok_30_no1=0x7f0200bd;
    public static final int kok_30_no2=0x7f0200be;
    public static final int kok_30_no3=0x7f0200bf;
    public static final int kok_33_arrow=0x7f0200c0;
    public static final int kok_33_arrow_up=0x7f0200c1;
    public static final int kok_33_tabbg=0x7f0200c2;
    public static final int kok_34_select_bg=0x7f0200c3;
    public static final int kok_34_select_btn=0x7f0200c4;
    public static final int kok_34_select_btn_selector=0x7f0200c5;
    public static final int kok_35_35_icon_1=0x7f0200c6;
    public static final int kok_35_35_icon_2=0x7f0200c7;
    public static final int kok_35_35_icon_3=0x7f0200c8;
    public static final int kok_35_iconflower=0x7f0200c9;
    public static final int kok_35_mtv_bg=0x7f0200ca;
    public static final int kok_35_pencil=0x7f0200cb;
    public static final int kok_35_represent_bg=0x7f0200cc;
    public static final int kok_35_scoreicon=0x7f0200cd;
    public static final int kok_35_talkingicon=0x7f0200ce;
    public static final int kok_35_talkstyle_1=0x7f0200cf;
    public static final int kok_35_whitebg=0x7f0200d0;
    public static final int kok_36_choosebg=0x7f0200d1;
    public static final int kok_36_cover_camera=0x7f0200d2;
    public static final int kok_36_cover_pic=0x7f0200d3;
    public static final int kok_36_navi_feige=0x7f0200d4;
    public static final int kok_38_earphone=0x7f0200d5;
    public static final int kok_38_flower=0x7f0200d6;
    public static final int kok_39_camera_icon=0x7f0200d7;
    public static final int kok_39_female=0x7f0200d8;
    public static final int kok_39_female_s=0x7f0200d9;
    public static final int kok_39_fillin=0x7f0200da;
    public static final int kok_39_male=0x7f0200db;
    public static final int kok_39_male_s=0x7f0200dc;
    /**
     * kok_3_ follows kok_39_male_s because '_' outranks '9'. It still comes before kok_41_ because
     * '3' is below '4'. Its index is 0xdd, or 221.
     */
    public static final int kok_3_arrow_down=0x7f0200dd;
    public static final int kok_3_arrow_up=0x7f0200de;
    public static final int kok_41_camera_flash=0x7f0200df;
    public static final int kok_41_camera_turn=0x7f0200e0;
    public static final int kok_42_setting_no=0x7f0200e1;
    public static final int kok_42_setting_ok=0x7f0200e2;
    public static final int kok_44_iconbox_four=0x7f0200e3;
    public static final int kok_44_iconbox_one=0x7f0200e4;
    public static final int kok_44_iconbox_three=0x7f0200e5;
    public static final int kok_44_morethan=0x7f0200e6;
    public static final int kok_45_45sendit=0x7f0200e7;
    public static final int kok_45_mvicon=0x7f0200e8;
    public static final int kok_47_iconbox_five=0x7f0200e9;
    public static final int kok_47_iconbox_new_five=0x7f0200ea;
    public static final int kok_47_offbtn=0x7f0200eb;
    public static final int kok_47_onbtn=0x7f0200ec;
    /**
     * kok_4_ begins at 0xed, or 237, after every kok_4 name whose next character is a digit.
     * kok_47_onbtn at 0xec is the last of those.
     */
    public static final int kok_4_bottom=0x7f0200ed;
    public static final int kok_4_female_singer_banner=0x7f0200ee;
    public static final int kok_4_group_banner=0x7f0200ef;
    public static final int kok_4_hot_banner=0x7f0200f0;
    public static final int kok_4_loadingbtn=0x7f0200f1;
    public static final int kok_4_male_singer_banner=0x7f0200f2;
    public static final int kok_4_new_banner=0x7f0200f3;
    public static final int kok_4_overseas_banner=0x7f0200f4;
    public static final int kok_4_phone_banner=0x7f0200f5;
    public static final int kok_4_search_icon=0x7f0200f6;
    public static final int kok_4_specific_banner=0x7f0200f7;
    public static final int kok_4_top100_banner=0x7f0200f8;
    public static final int kok_50_advise_send=0x7f0200f9;
    public static final int kok_50_advise_textfield_1=0x7f0200fa;
    public static final int kok_50_advise_textfield_2=0x7f0200fb;
    public static final int kok_6_searchcircle=0x7f0200fc;
    public static final int kok_8_downloadbtn=0x7f0200fd;
    public static final int kok_8_mvrecordbtn=0x7f0200fe;
    public static final int kok_8_navigationbarbackbutton=0x7f0200ff;
    public static final int kok_8_singbtn=0x7f020100;
    public static final int kok_8_singbtn_selected=0x7f020101;
    public static final int kok_8_songrecordbtn=0x7f020102;
    /**
     * kok_bu05_ names follow every kok_ name that continues with a digit, because lowercase 'b'
     * (0x62) is above all digits. The six of them fill 0x103 to 0x108.
     */
    public static final int kok_bu05_qqicon_1=0x7f020103;
    public static final int kok_bu05_qqicon_2=0x7f020104;
    public static final int kok_bu05_renrenicon_1=0x7f020105;
    public static final int kok_bu05_renrenicon_2=0x7f020106;
    public static final int kok_bu05_weiboicon_1=0x7f020107;
    public static final int kok_bu05_weiboicon_2=0x7f020108;
    /**
     * This is the first name starting with 'l'. Its index is 0x109, or 265, which means 265
     * entries precede it in the table.
     */
    public static final int list_selector=0x7f020109;
    public static final int login_card_input_selector=0x7f02010a;
    public static final int loginbtn_selector=0x7f02010b;
    public static final int micbtn_selector=0x7f02010c;
    public static final int motifyinfo_radio=0x7f02010d;
    public static final int mvicon_l=0x7f02010e;
    public static final int navi_logoktv=0x7f02010f;
    public static final int navi_menuicon=0x7f020110;
    public static final int navi_navigationbar_bg=0x7f020111;
    public static final int navi_navigationbarrightbutton=0x7f020112;
    public static final int navi_noticebubble=0x7f020113;
    public static final int on_screen_hint_frame=0x7f020114;
    public static final int pop_up_fade=0x7f020115;
    public static final int progress_bar_horizontal=0x7f020116;
    public static final int progress_bar_play_15=0x7f020117;
    public static final int progress_bar_play_dialog=0x7f020118;
    public static final int progress_bar_timer_horizontal_left=0x7f020119;
    public static final int progress_bar_timer_horizontal_right=0x7f02011a;
    public static final int progress_bar_vertical=0x7f02011b;
    /**
     * A block of 33 names sharing one prefix begins here. It spans 0x11c to 0x13c, that is 284 to
     * 316, and ends just before retraction_fade at 0x13d.
     */
    public static final int renren_android_title_bg=0x7f02011c;
    public static final int renren_android_title_logo=0x7f02011d;
    public static final int renren_connect=0x7f02011e;
    public static final int renren_connect_icon=0x7f02011f;
    public static final int renren_login_button=0x7f020120;
    public static final int renren_login_button_down=0x7f020121;
    public static final int renren_login_button_up=0x7f020122;
    public static final int renren_logout_button=0x7f020123;
    public static final int renren_logout_button_down=0x7f020124;
    public static final int renren_logout_button_up=0x7f020125;
    public static final int renren_sdk_activity_title_bg=0x7f020126;
    public static final int renren_sdk_android_title_bg=0x7f020127;
    public static final int renren_sdk_android_title_logo=0x7f020128;
    public static final int renren_sdk_connect=0x7f020129;
    public static final int renren_sdk_connect_icon=0x7f02012a;
    /**
     * These names extend the block above with a longer shared prefix. They still sit in one
     * unbroken run because name order keeps every name with the same leading characters together.
     */
    public static final int renren_sdk_default_button_unselected=0x7f02012b;
    public static final int renren_sdk_edittext_bg=0x7f02012c;
    public static final int renren_sdk_line=0x7f02012d;
    public static final int renren_sdk_login_button=0x7f02012e;
    public static final int renren_sdk_login_button_down=0x7f02012f;
    public static final int renren_sdk_login_button_up=0x7f020130;
    public static final int renren_sdk_logo=0x7f020131;
    public static final int renren_sdk_logout_button=0x7f020132;
    public static final int renren_sdk_logout_button_down=0x7f020133;
    public static final int renren_sdk_logout_button_up=0x7f020134;
    public static final int renren_sdk_pay_repair_btn=0x7f020135;
    public static final int renren_sdk_pay_repair_btn_down=0x7f020136;
    public static final int renren_sdk_pay_repair_logo=0x7f020137;
    public static final int renren_sdk_repair_btn_style=0x7f020138;
    public static final int renren_sdk_select_emotion_button_bg=0x7f020139;
    public static final int renren_sdk_status_add_postion_bg=0x7f02013a;
    public static final int renren_sdk_title=0x7f02013b;
    public static final int renren_sdk_vertical_line=0x7f02013c;
    /**
     * Both fade names take adjacent ids, 0x13d and 0x13e. The shorter name sorts first because it
     * is a prefix of the longer one.
     */
    public static final int retraction_fade=0x7f02013d;
    public static final int retraction_fade_bottom=0x7f02013e;
    public static final int shadow_btm=0x7f02013f;
    public static final int shadow_top=0x7f020140;
    public static final int shortbtn_left_selector=0x7f020141;
    public static final int shortbtn_mid_selector=0x7f020142;
    public static final int shortbtn_right_selector=0x7f020143;
    public static final int title_logo=0x7f020144;
    public static final int toggle_play=0x7f020145;
    public static final int toggle_play_15=0x7f020146;
    public static final int troggler_sliding_selector=0x7f020147;
    /**
     * A second prefixed block of 22 entries begins here, covering 0x148 to 0x15d, that is 328 to
     * 349. Like the earlier block, it is contiguous only because of name ordering.
     */
    public static final int umeng_fb_bar_bg=0x7f020148;
    public static final int umeng_fb_blank_selector=0x7f020149;
    public static final int umeng_fb_bottom_banner=0x7f02014a;
    public static final int umeng_fb_dev_bubble=0x7f02014b;
    public static final int umeng_fb_gradient_green=0x7f02014c;
    public static final int umeng_fb_gradient_orange=0x7f02014d;
    public static final int umeng_fb_gray_frame=0x7f02014e;
    public static final int umeng_fb_list_item=0x7f02014f;
    public static final int umeng_fb_list_item_pressed=0x7f020150;
    public static final int umeng_fb_list_item_selector=0x7f020151;
    public static final int umeng_fb_point_new=0x7f020152;
    public static final int umeng_fb_point_normal=0x7f020153;
    public static final int umeng_fb_see_list_normal=0x7f020154;
    public static final int umeng_fb_see_list_pressed=0x7f020155;
    public static final int umeng_fb_see_list_selector=0x7f020156;
    public static final int umeng_fb_statusbar_icon=0x7f020157;
    public static final int umeng_fb_submit_selector=0x7f020158;
    public static final int umeng_fb_top_banner=0x7f020159;
    public static final int umeng_fb_user_bubble=0x7f02015a;
    public static final int umeng_fb_write_normal=0x7f02015b;
    public static final int umeng_fb_write_pressed=0x7f02015c;
    public static final int umeng_fb_write_selector=0x7f02015d;
    /**
     * This is the last entry, at index 0x15e, or 350, so the table holds 351 ids from 0x7f020000
     * to 0x7f02015e. The indexes are dense and follow name order, so adding a name that sorts
     * before existing ones would move every later id up by one. Any of these numbers copied as a
     * literal into stored data, such as preferences or a database, would then refer to a different
     * image.
     */
    public static final int vodbtn_selector=0x7f02015e;
}
