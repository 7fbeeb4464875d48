/*
 * Drives the app under Robolectric from its launcher intent through the guide to MainActivity,
 * then checks the main screen's tabs, the home lists, the offline fallback, the back key, the
 * side-menu card, the badges and the avatar upload against the test server reached through
 * AppTest's call. startApp is the shared entry, and SocialJobsTest reuses it. It builds
 * GuideActivity from the launch intent, either taps through four guide pages or waits out the
 * single welcome page, then builds MainActivity from the intent the guide started. register
 * creates users directly on the server, and logIn signs them in through LoginActivity, whose
 * static isLogin flag and saved preferences carry the login into the next startApp.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garreno.ntc.kok.service.UploadBgImageService;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.widget.PullToRefreshView;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start and main-screen jobs: the launcher through the guide to MainActivity and its pages. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

	/**
	 * Every user made by register gets this password, so logIn can sign in any of them knowing
	 * only the email.
	 */
	private static final String PASSWORD = "secret1";

	@Before
	public void onATouchScreen() {
		// a finger drives the app: rows are not kept selected as with a keypad
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void firstRunGoesThroughTheGuideThenTheWelcomeImage() {
		Application app = RuntimeEnvironment.getApplication();
		// The manifest's launcher activity is GuideActivity, so every start in this class begins
		// at the guide.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity main = startApp();
		// startApp's run loads the server address into the static ApiRequests.baseUrl; this is the
		// address the test server answers on.
		assertEquals("http://server.example/", unnamed.ApiRequests.baseUrl);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NewPortalActivity);
		// A completed guide saves pref_guided as true, and the next GuideActivity shows one page
		// instead of four.
		assertTrue(KOKApplication.preference.getBoolean("pref_guided", false));

		// next start, turned once: the welcome image alone, then the main page by itself after 500 ms
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().recreate().get();
		// With pref_guided saved, the pager holds only the welcome page, count 1. After 500 ms of
		// clock the guide starts MainActivity itself with page index 0.
		assertEquals(1, ((ViewPager) guide.findViewById(R.id.guide_view_pager)).getAdapter().getCount());
		idle(500);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra(MainActivity.EXTRA_PAGEINDEX, -1));
	}

	@Test
	public void noticesAskForLoginThenOpenAndEachTabEmbedsItsPage() throws Exception {
		// register(null) creates the user on the server only, so the app is still logged out and
		// the notices tab asks for a login.
		String email = email(register(null));
		MainActivity main = startApp();

		main.findViewById(R.id.kn_main_notic).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent forLogin = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), forLogin.getComponent().getClassName());

		logIn(Robolectric.buildActivity(LoginActivity.class, forLogin).setup().get(), email);
		// The result delivered is RESULT_CANCELED, yet the assertion below shows the notices page
		// is embedded once logIn has gone through.
		shadowOf((Activity) main).receiveResult(forLogin, Activity.RESULT_CANCELED, null);
		idle(600);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NoticeActivity);

		// tabs and pages are parallel arrays: clicking tabs[i] must embed an instance of pages[i].
		// The 600 ms idle lets the group start the new page before it is read.
		int[] tabs = { R.id.kn_main_home, R.id.kn_main_contest, R.id.kn_main_finder, R.id.kn_main_setting,
				R.id.vod_btn, R.id.kn_main_mainpage, R.id.kn_main_notic };
		Class<?>[] pages = { ProfileActivity.class, GameSetActivity.class, SearchFriendActivity.class,
				SettingActivity.class, VODActivity.class, NewPortalActivity.class, NoticeActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle(600);
			assertEquals(pages[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void homeListsFillFromTheServerPageOnPullAndOpenRows() throws Exception {
		// one full page (60) of records, so a pull asks for the next page
		String token = register(null).getString("access_token");
		// Sixty records from one fresh user fill exactly one page, so the first fetch returns 60
		// and a pull must ask for more.
		for (int i = 0; i < 60; i++) {
			// Each record gets its own song URL, seed0 to seed59; a null body makes call send a
			// plain GET.
			call("api/share/save?token=" + token + "&songId=101&score=70&songUrl=http://server.example/media/rec/seed" + i + ".mp3", null);
		}
		NewPortalActivity portal = (NewPortalActivity) startApp().getLocalActivityManager().getCurrentActivity();
		waitFor(() -> portal.mHotRecordPullHelper.getItems() != null);
		assertEquals(60, portal.mHotRecordPullHelper.getItems().size());
		waitFor(() -> portal.findViewById(R.id.record_1) != null);
		portal.findViewById(R.id.record_1).performClick();
		Intent player = shadowOf(portal).getNextStartedActivity();
		assertEquals(PlaySongActivity15.class.getName(), player.getComponent().getClassName());
		assertNotNull(player.getParcelableExtra("current_record"));

		pullUp(portal, R.id.new_hot_list, (PullToRefreshView) portal.findViewById(R.id.new_hot_view));
		// A size above 60 shows the pull fetched a second page and appended it to the first.
		waitFor(() -> portal.mHotRecordPullHelper.getItems().size() > 60);

		portal.findViewById(R.id.new_hotuser_radio).performClick();
		waitFor(() -> portal.mHotUserPullHelper.getItems() != null);
		assertFalse(portal.mHotUserPullHelper.getItems().isEmpty());
		waitFor(() -> portal.findViewById(R.id.leftuser) != null);
		portal.findViewById(R.id.leftuser).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());

		// The newest-records tab loads its own first page, which the 60 seeded records fill.
		portal.findViewById(R.id.new_new_radio).performClick();
		waitFor(() -> portal.mNewRecordPullHelper.getItems() != null);
		assertEquals(60, portal.mNewRecordPullHelper.getItems().size());
	}

	@Test
	public void homeShowsTheOfflineCopyWhenTheServerIsGone() throws Exception {
		NewPortalActivity portal = (NewPortalActivity) startApp().getLocalActivityManager().getCurrentActivity();
		waitFor(() -> portal.mHotRecordPullHelper.getItems() != null);
		int online = portal.mHotRecordAdapter.getCount();

		// The proxy port is saved so the finally block can restore it for later tests.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 yields a free port; the socket closes at the end of this block, so
		// requests sent through the proxy on that port find nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			NewPortalActivity offline = (NewPortalActivity) startApp().getLocalActivityManager().getCurrentActivity();
			assertTrue(offline != portal);
			// The fetch flag drops when the attempt ends; the init flag staying false shows no
			// server data arrived, yet the adapter holds as many rows as the online run, so they
			// come from the copy saved then.
			waitFor(() -> !offline.mDataFetchingArray[0]);
			assertFalse(offline.mDataInitedArray[0]);
			// Checked so that equal counts cannot pass with both lists empty.
			assertTrue(online > 0);
			assertEquals(online, offline.mHotRecordAdapter.getCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void backOpensTheMenuThenTwiceLeaves() {
		MainActivity main = startApp();
		// The first back press opens the static sidebar menu rather than leaving.
		back(main);
		assertTrue(MainActivity.sidebar.isMenuOpen());
		// With the menu open, this press does not finish the activity; only the third press below
		// does.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sideMenuCardShowsTheUserFromGetInfo() throws Exception {
		// The birthday is sent as epoch seconds: 1990-05-17 is day 7441, times 86400 gives
		// 642902400.
		JSONObject user = register("sex=1&birthday=" + (java.time.LocalDate.of(1990, 5, 17).toEpochDay() * 86400L));
		MainActivity again = loggedInApp(user);
		assertEquals(user.getString("name"), ((TextView) again.findViewById(R.id.user_name)).getText().toString());
		// The card derives the decade and the star sign (Taurus for 17 May) from that birthday.
		assertEquals("90后   金牛座", ((TextView) again.findViewById(R.id.user_birth)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void unreadAndNewVersionBadgesFollowTheirBroadcasts() {
		MainActivity main = startApp();
		// A count of 150 is shown capped as "99+"; a count of 0 hides the badge layout.
		main.sendBroadcast(new Intent(MainActivity.INTENT_NEW_MSG_COUNT).putExtra(MainActivity.EXTRA_NEW_MSG_COUNT, 150L));
		idle(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.kn_main_notic_icon_layout).getVisibility());
		assertEquals("99+", ((TextView) main.findViewById(R.id.kn_main_notic_icon_text)).getText().toString());
		main.sendBroadcast(new Intent(MainActivity.INTENT_NEW_MSG_COUNT).putExtra(MainActivity.EXTRA_NEW_MSG_COUNT, 0L));
		idle(0);
		assertEquals(View.GONE, main.findViewById(R.id.kn_main_icon2_layout).getVisibility());

		main.sendBroadcast(new Intent(MainActivity.INTENT_NEW_VERSION).putExtra(MainActivity.EXTRA_NEW_VERSION, true));
		idle(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.kn_new_version).getVisibility());
	}

	@Test
	public void avatarFromTheSideMenuIsUploaded() throws Exception {
		JSONObject user = register(null);
		String token = user.getString("access_token");
		MainActivity main = loggedInApp(user);
		main.findViewById(R.id.user_icon).performClick();
		((unnamed.MessageDialog) ShadowDialog.getLatestDialog()).getLeftIcon().performClick();
		Intent camera = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where the app asked
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (InputStream in = new URL("http://images.example/img/photo.jpg").openStream()) {
			Files.write(photo.toPath(), in.readAllBytes());
		}
		// RESULT_OK with no data: the app reads the picture from the output file it named, then
		// starts the upload service.
		shadowOf((Activity) main).receiveResult(camera, Activity.RESULT_OK, null);

		Intent upload = null;
		// Robolectric only records service starts, so the last UploadBgImageService start is found
		// here and run by hand below.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(UploadBgImageService.class.getName())) {
				upload = i;
			}
		}
		assertEquals(photo.getPath(), upload.getStringExtra("bgImagePath"));
		assertEquals(1, upload.getIntExtra("extra_image_type", -1));
		Robolectric.buildService(UploadBgImageService.class, upload).create().startCommand(0, 1);
		// Polls getInfo until the head URL the server returns contains "/up/", which the upload
		// produces.
		waitFor(() -> {
			try {
				return new JSONObject(call("api/user/getInfo?token=" + token, null)).getJSONObject("data")
						.getJSONObject("headurl").getString("url").contains("/up/");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	// ---- helpers ----

	/** Launcher intent, the guide to its last page and "start", then MainActivity with its page embedded. */
	static MainActivity startApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
		// More than one page means a first run, which must have exactly four. The pager jumps to
		// the last page without animation, idles so it lays out, then the visible start button is
		// clicked.
		if (pager.getAdapter().getCount() > 1) {
			assertEquals(4, pager.getAdapter().getCount());
			pager.setCurrentItem(3, false);
			idle(0);
			shown(pager, R.id.guide_start_button).performClick();
		} else {
			// On later runs the single welcome page starts MainActivity itself after 500 ms.
			idle(500);
		}
		Intent toMain = shadowOf(guide).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// 600 ms lets MainActivity start and embed its first page before callers read it.
		idle(600);
		return main;
	}

	/** Logs in from the side menu's login button, then starts again: the card is filled from api/user/getInfo. */
	static MainActivity loggedInApp(JSONObject user) throws Exception {
		MainActivity main = startApp();
		// Requires a logged-out start, since the login button is what begins the sign-in.
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
		main.findViewById(R.id.login_btn).performClick();
		logIn(Robolectric.buildActivity(LoginActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get(), email(user));
		// The second start finds the saved login; the card turns visible only after
		// api/user/getInfo answers, hence the wait.
		MainActivity again = startApp();
		waitFor(() -> again.findViewById(R.id.user_info_layout).getVisibility() == View.VISIBLE);
		return again;
	}

	/**
	 * Depth-first search returning the first view with this id that is actually shown, so a copy
	 * of the id inside a view that is not displayed is passed over; null if none.
	 */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void logIn(LoginActivity login, String email) {
		((EditText) login.findViewById(R.id.login_mail_input)).setText(email);
		((EditText) login.findViewById(R.id.login_pwd_input)).setText(PASSWORD);
		login.findViewById(R.id.login_login_btn).performClick();
		// Both conditions are needed: the static flag marks the login done, and finishing shows
		// the screen closed itself.
		waitFor(() -> LoginActivity.isLogin && login.isFinishing());
	}

	/** Registers a fresh user on the stand-in (email = name@example.com); extra is an api/user/updateInfo form. */
	static JSONObject register(String extra) throws Exception {
		// nanoTime makes the name, and so the email, unique across the tests sharing one server.
		String name = "start" + System.nanoTime();
		JSONObject reply = new JSONObject(call("api/regist", "email=" + name + "@example.com&name=" + name + "&passwd=" + PASSWORD));
		if (extra != null) {
			// extra is appended to the query string as is, so it must already be in a=b&c=d form.
			call("api/user/updateInfo?token=" + reply.getString("access_token") + "&" + extra, null);
		}
		return reply;
	}

	static String email(JSONObject user) throws Exception {
		// Matches register's scheme, so it only yields a working email for users made there.
		return user.getString("name") + "@example.com";
	}

	/** A request straight to the stand-in (through the JVM's proxy settings), form posted when given. */
	/** A finger drag upwards on the pull view, once its list shows its last row. */
	static void pullUp(Activity activity, int listId, PullToRefreshView pull) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
		// Selecting the last row puts the list at its end, where a drag up asks for more; 100 ms
		// lets it lay out.
		list.setSelection(list.getCount() - 1);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// The finger starts mid-width, 10 px above the bottom, moves up 150 px every 10 ms for ten
		// steps, and lifts at 200 ms, 1500 px higher.
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 150, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 1500, 0));
	}

	static void back(Activity a) {
		// A down and an up are both sent, so the press reaches the activity as a complete key
		// press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Like AppTest.await, moving the clock too, so that layout passes and posted work run. */
	static void waitFor(BooleanSupplier done) {
		await(() -> {
			// Advancing the clock 20 ms before each check lets posted callbacks and layout passes
			// run between polls.
			idle(20);
			return done.getAsBoolean();
		});
	}
}
