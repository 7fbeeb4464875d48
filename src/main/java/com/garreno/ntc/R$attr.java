/*
 * Identifiers for the app's own declared attribute resources, used as keys when attribute values
 * are read from XML or styles.
 */
package com.garreno.ntc;

/**
 * As static final ints with constant values, these are copied into reading code at compile time,
 * so a changed value needs every user recompiled; type byte 0x01, entries 0 to 0x0e.
 */
public final class R$attr {
        public static final int recycle_src=0x7f010000;
        public static final int tag_name=0x7f010001;
        public static final int show_delay=0x7f010002;
        public static final int hide_delay=0x7f010003;
        public static final int show_anim=0x7f010004;
        public static final int sidebuffer=0x7f010005;
        public static final int activeColor=0x7f010006;
        public static final int inactiveColor=0x7f010007;
        public static final int radius=0x7f010008;
        public static final int centered=0x7f010009;
        public static final int fadeOut=0x7f01000a;
        public static final int inactiveType=0x7f01000b;
        public static final int activeType=0x7f01000c;
        public static final int circleSeparation=0x7f01000d;
        public static final int activeRadius=0x7f01000e;
    }
