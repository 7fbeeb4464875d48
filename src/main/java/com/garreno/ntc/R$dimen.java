/*
 * Identifiers for the app's dimension resources, each a key for lookups such as
 * Resources.getDimension or getDimensionPixelSize. All share package byte 0x7f and type byte 0x08,
 * and only the low 16-bit entry index tells them apart.
 */
package com.garreno.ntc;

/**
 * Being static final ints set to constants, these values are inlined into the classes that read
 * them at compile time, so changing one here has no effect on already compiled callers.
 */
public final class R$dimen {
        /**
         * Entries 0x00 through 0x2b follow declaration order from here down to space_large_re.
         */
        public static final int dialog_left_margin=0x7f080000;
        public static final int dialog_top_margin=0x7f080001;
        public static final int dialog_right_margin=0x7f080002;
        public static final int dialog_bottom_margin=0x7f080003;
        public static final int dialog_btn_close_right_margin=0x7f080004;
        public static final int dialog_btn_close_top_margin=0x7f080005;
        public static final int dialog_title_logo_left_margin=0x7f080006;
        public static final int dialog_title_height=0x7f080007;
        public static final int fontsize_small=0x7f080008;
        public static final int fontsize_medium_small=0x7f080009;
        public static final int fontsize_medium=0x7f08000a;
        public static final int fontsize_large=0x7f08000b;
        public static final int fontsize_16px=0x7f08000c;
        public static final int fontsize_20px=0x7f08000d;
        public static final int fontsize_22px=0x7f08000e;
        public static final int fontsize_24px=0x7f08000f;
        public static final int fontsize_26px=0x7f080010;
        public static final int fontsize_28px=0x7f080011;
        public static final int fontsize_30px=0x7f080012;
        public static final int fontsize_34px=0x7f080013;
        public static final int fontsize_40px=0x7f080014;
        public static final int fontsize_42px=0x7f080015;
        public static final int fontsize_44px=0x7f080016;
        public static final int padding_very_small=0x7f080017;
        public static final int padding_small=0x7f080018;
        public static final int padding_medium=0x7f080019;
        public static final int padding_medium_large=0x7f08001a;
        public static final int padding_large=0x7f08001b;
        public static final int huge=0x7f08001c;
        public static final int padding_drawable=0x7f08001d;
        public static final int padding_15=0x7f08001e;
        public static final int padding_13=0x7f08001f;
        public static final int padding_28=0x7f080020;
        public static final int padding_23=0x7f080021;
        public static final int padding_30=0x7f080022;
        public static final int padding_34=0x7f080023;
        public static final int padding_46=0x7f080024;
        public static final int padding_40=0x7f080025;
        public static final int space_small=0x7f080026;
        public static final int space_medium=0x7f080027;
        public static final int space_large=0x7f080028;
        public static final int space_small_re=0x7f080029;
        public static final int space_medium_re=0x7f08002a;
        public static final int space_large_re=0x7f08002b;
        /**
         * Index 0x2c is skipped here and taken by backward at the end of the class, so
         * padding_13_5 starts at 0x2d.
         */
        public static final int padding_13_5=0x7f08002d;
        public static final int hint_y_offset=0x7f08002e;
        public static final int min_songbg_width=0x7f08002f;
        /**
         * Declared last but numbered 0x2c, backward fills the gap, so the 48 constants cover 0x00
         * to 0x2f exactly once each; a new entry needs an index outside that range.
         */
        public static final int backward=0x7f08002c;
    }
