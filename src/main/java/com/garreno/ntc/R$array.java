/*
 * Identifiers for three array resources, all with type byte 0x0a and entries 0 to 2.
 */
package com.garreno.ntc;

public final class R$array {
        public static final int singer_level=0x7f0a0000;
        public static final int UMageList=0x7f0a0001;
        public static final int UMgenderList=0x7f0a0002;
    }
