/*
 * Checks the app's resources under Robolectric: the fixed ids in StringRes and ViewIds equal the
 * generated R values and resolve, every layout in R.layout inflates, and the singer database
 * answers each category query.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StringRes;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void fixedIdsResolveToTheirResources() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals(R.string.ok, StringRes.ok);
		assertTrue(res.getString(StringRes.ok).length() > 0);
		assertEquals(R.id.btnClose, ViewIds.btnClose);
		assertEquals("btnClose", res.getResourceEntryName(ViewIds.btnClose));
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		int count = 0;
		for (Field f : R.layout.class.getFields()) {
			// Each layout is inflated with a null parent, and the field name is the failure
			// message, so a broken layout is named.
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
			count++;
		}
		// The floor of 94 catches R.layout losing fields, which would otherwise let the loop pass
		// while checking fewer layouts.
		assertTrue(count >= 94);
	}

	@Test
	public void singerDatabaseHasEachCategory() {
		for (String category : new String[] { "1", "2", "4", "8" }) {
			// Each of the four category codes must return at least one singer, and each cursor is
			// closed after counting.
			Cursor c = KOKApplication.sqlDataBase.querySingersByType(category);
			assertTrue(category, c.getCount() > 0);
			c.close();
		}
	}
}
