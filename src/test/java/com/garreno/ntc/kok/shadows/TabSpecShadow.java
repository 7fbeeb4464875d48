package com.garreno.ntc.kok.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's stub shadow so that a tab's indicator and content are the framework's own. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
