package com.garreno.ntc.kok.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's stub shadow so that embedded activities really start. */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivity {
}
