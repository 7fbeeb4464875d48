package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringRes;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {

	@Test
	public void fixedIdsResolveToTheirResources() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("ok", res.getResourceEntryName(StringRes.ok));
		assertEquals("string", res.getResourceTypeName(StringRes.ok));
		assertEquals("btnClose", res.getResourceEntryName(ViewIds.btnClose));
		assertEquals("id", res.getResourceTypeName(ViewIds.btnClose));
	}
}
