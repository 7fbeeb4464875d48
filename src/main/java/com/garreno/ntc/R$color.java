/*
 * Identifiers for the app's color resources, each a key for resolving a color through the Android
 * resource system. Every value shares package byte 0x7f and type byte 0x06 and differs only in its
 * low 16-bit entry index.
 */
package com.garreno.ntc;

public final class R$color {
        /**
         * Declaration order does not follow the numbers: common_songbg, listed first, holds the
         * highest index 0x26, while transparent and text_num_gray (0x0a, 0x0b) sit below
         * dialog_title_blue at 0x0c; lookups go by value, so order here has no effect.
         */
        public static final int common_songbg=0x7f060026;
        public static final int dialog_title_blue=0x7f06000c;
        public static final int black=0x7f06000d;
        public static final int white=0x7f06000e;
        public static final int grey=0x7f06000f;
        public static final int green=0x7f060010;
        public static final int red=0x7f060011;
        public static final int brown=0x7f060012;
        public static final int orange=0x7f060013;
        public static final int transparent=0x7f06000a;
        public static final int text_num_gray=0x7f06000b;
        public static final int login_bg=0x7f060014;
        public static final int login_button_light_text=0x7f060015;
        public static final int login_button_light_text_shadow=0x7f060016;
        public static final int login_button_path_text=0x7f060017;
        public static final int login_button_path_text_shadow=0x7f060018;
        public static final int login_button_tan_text=0x7f060019;
        public static final int login_button_tan_text_shadow=0x7f06001a;
        public static final int login_field_text=0x7f06001b;
        public static final int login_field_hint=0x7f06001c;
        public static final int gray_111=0x7f06001d;
        public static final int gray_175=0x7f06001e;
        public static final int gray_104_113_128=0x7f06001f;
        public static final int gray_255_102_0=0x7f060020;
        public static final int gray_255=0x7f060021;
        public static final int default_bg=0x7f060022;
        public static final int index_bg_color=0x7f060023;
        public static final int index_text_color=0x7f060024;
        public static final int uid_text_color=0x7f060025;
        /**
         * These ten constants take entries 0x00 to 0x09; with the rest, the 39 values cover 0x00
         * to 0x26 with no gaps or repeats, so a new color must not reuse any of them.
         */
        public static final int renren_sdk_edittext_border=0x7f060000;
        public static final int renren_sdk_edittext_bg=0x7f060001;
        public static final int renren_sdk_title_text=0x7f060002;
        public static final int renren_sdk_status_username_text=0x7f060003;
        public static final int renren_sdk_title_border=0x7f060004;
        public static final int renren_sdk_title_bg=0x7f060005;
        public static final int renren_sdk_pay_repair_btn_text=0x7f060006;
        public static final int renren_sdk_pay_repair_bg=0x7f060007;
        public static final int renren_sdk_pay_repair_list_bg=0x7f060008;
        public static final int renren_sdk_pay_repair_item_bg=0x7f060009;
    }
