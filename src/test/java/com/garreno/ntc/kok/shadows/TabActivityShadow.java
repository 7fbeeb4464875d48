package com.garreno.ntc.kok.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's stub shadow so that the framework's own TabActivity code runs. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivity {
}
