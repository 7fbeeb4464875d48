/*
 * Integer identifiers for the app's animation resources, one per animation, used as keys when the
 * Android resource system loads an animation.
 */
package com.garreno.ntc;

public final class R$anim {
        public static final int fade_in=0x7f040000;
        public static final int flip_in=0x7f040001;
        /**
         * Package byte 0x7f, type byte 0x04 and an entry index in the low 16 bits: flip_out
         * 0x7f040002 is entry 2 of entries 0 to 0x0d.
         */
        public static final int flip_out=0x7f040002;
        public static final int on_screen_hint_enter=0x7f040003;
        public static final int on_screen_hint_exit=0x7f040004;
        public static final int pop_up_fade=0x7f040005;
        public static final int push_bottom_in=0x7f040006;
        public static final int push_bottom_out=0x7f040007;
        public static final int push_left_in=0x7f040008;
        public static final int push_left_out=0x7f040009;
        public static final int push_right_in=0x7f04000a;
        public static final int push_right_out=0x7f04000b;
        public static final int retraction_fade=0x7f04000c;
        public static final int retraction_fade_bottom=0x7f04000d;
    }
