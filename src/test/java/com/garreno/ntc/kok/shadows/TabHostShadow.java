package com.garreno.ntc.kok.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's stub shadow so that tabs start their activity. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
