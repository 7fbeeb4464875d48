/*
 * Holds the app's one raw-resource ID, with package byte 0x7f, type byte 0x05 and entry index 0.
 */
package com.garreno.ntc;

public final class R$raw {
  public static final int singer = 0x7f050000;
}
