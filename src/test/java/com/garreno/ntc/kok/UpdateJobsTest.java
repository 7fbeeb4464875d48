/*
 * Drives the app's update check under Robolectric against the test server. Each test sets the
 * version the server publishes with KokServer.setVersion, starts the app through
 * ContestJobsTest.startApp, then waits with await for the toast or AlertDialog the check produces.
 * freeStorage registers free space before every test, so a storage request does not replace the
 * update prompt. publishSameVersion puts the server back at version 1 and clears the two
 * kok.update properties after every test. dialogAfter and checkFromSettings are the shared steps
 * for reaching the newest dialog and the settings check button.
 */
package com.garreno.ntc.kok;

import static com.garreno.ntc.kok.ContestJobsTest.page;
import static com.garreno.ntc.kok.ContestJobsTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.garreno.ntc.kok.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Update jobs: the update check at start and from the settings, a forced update, the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends AppTest {

	/** A phone with free storage (else "later" asks the user to free some). */
	@Before
	public void freeStorage() {
		// ShadowStatFs answers free-space queries only for paths registered with it, so both the
		// external storage root and the data directory get 100000 total, free and available
		// blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
	}

	/** The app is version 1 (the manifest's versionCode); the stand-in publishes what a test sets. */
	@After
	public void publishSameVersion() {
		// Publishing version 1, equal to the app's own, means the next test finds nothing to
		// update unless it calls setVersion itself.
		kokserver.KokServer.setVersion(1, 0, true);
		// System properties are JVM-wide, so the values set in
		// downloadedPackageNotOfThisAppIsRefused would otherwise carry into later tests in the
		// same run.
		System.clearProperty("kok.update.version");
		System.clearProperty("kok.update.path");
	}

	/**
	 * Waits until the latest dialog is non-null and differs from before, then returns it. Passing
	 * null accepts any dialog. Passing an earlier dialog tells a second prompt apart from the
	 * first, because the latest-dialog record still holds that earlier one.
	 */
	static AlertDialog dialogAfter(final AlertDialog before) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Resolves the string resource in the application context, so assertions compare against the
	 * same localized text the app shows.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Settings, then its version check button. */
	static void checkFromSettings(MainActivity main) {
		// The version button is looked up on page(main), the page that the settings click brings
		// up.
		main.findViewById(R.id.kn_main_setting).performClick();
		page(main).findViewById(R.id.setting_version_detection).performClick();
	}

	@Test
	public void noUpdate() {
		MainActivity main = startApp();
		checkFromSettings(main);
		// With no setVersion call, the server publishes the app's own version. The settings check
		// therefore ends in the no-new-version toast, the badge stays hidden and no dialog is ever
		// created.
		await(() -> text(R.string.common_check_update_no_new).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.kn_new_version).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newVersionBadgeAndPromptOnceADay() {
		// Version 2 is one above the app's versionCode 1, so the start-up check finds an update,
		// shows the badge and prompts.
		kokserver.KokServer.setVersion(2, 0, true);
		MainActivity main = startApp();
		AlertDialog prompt = dialogAfter(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.kn_new_version).getVisibility());
		assertEquals(text(R.string.common_update_prompted_dialog_title), shadowOf(prompt).getTitle().toString());
		// Declining with the negative button makes the app store true under update_prompted_ plus
		// its version name. That flag is what keeps the next start on the same day from prompting
		// again.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ContestJobsTest.idle(0);
		assertTrue(KOKApplication.preference.getBoolean("update_prompted_" + KOKApplication.versionName, false));

		// Started again the same day: the badge, no prompt.
		final MainActivity again = startApp();
		await(() -> again.findViewById(R.id.kn_new_version).getVisibility() == View.VISIBLE);
		// Idling 100 ms gives a second prompt time to appear. assertSame then proves the latest
		// dialog is still the first one.
		ContestJobsTest.idle(100);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		// Asked from the settings: the prompt.
		checkFromSettings(again);
		// A check from the settings prompts despite the once-a-day flag, and dialogAfter(prompt)
		// accepts only a new dialog.
		assertEquals(text(R.string.common_update_prompted_dialog_title), shadowOf(dialogAfter(prompt)).getTitle().toString());
	}

	@Test
	public void forcedUpdateCannotBeClosed() {
		// With 2 as the second argument, the published update is forced: its dialog is not
		// cancelable and its title is formatted with kok_2.
		kokserver.KokServer.setVersion(2, 2, true);
		startApp();
		AlertDialog forced = dialogAfter(null);
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_update_force_dialog_content, "kok_2"),
				shadowOf(forced).getTitle().toString());

		// Later starts ask again without the server.
		kokserver.KokServer.setVersion(1, 0, true);
		// The forced dialog returns even though the server now publishes version 1, so the forced
		// state is kept by the app across starts.
		startApp();
		assertFalse(shadowOf(dialogAfter(forced)).isCancelable());
	}

	@Test
	public void downloadedPackageNotOfThisAppIsRefused() {
		kokserver.KokServer.setVersion(2, 0, true);
		startApp();
		AlertDialog prompt = dialogAfter(null);
		// Accepting downloads the package. Because the package is not of this app, the failure
		// toast appears and no activity, such as an installer, is started.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(R.string.common_check_update_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Without a package URL the Umeng update SDK is asked, and its package fetched the same way.
		kokserver.KokServer.setVersion(3, 0, false);
		// These properties hand the update-SDK path a version 3.0 and a package location. The
		// package fetched from there is refused the same way as the direct download.
		System.setProperty("kok.update.version", "3.0");
		System.setProperty("kok.update.path", "http://server.example/media/apk/3.apk");
		ShadowToast.reset();
		// Both shadows are reset so that the awaits below can only match a toast and a dialog
		// produced by this second start.
		ShadowAlertDialog.reset();
		checkFromSettings(startApp());
		dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(R.string.common_check_update_failure).equals(ShadowToast.getTextOfLatestToast()));
	}
}
