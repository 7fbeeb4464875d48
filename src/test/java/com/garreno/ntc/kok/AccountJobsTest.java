/*
 * Robolectric tests that drive the account and settings flows through the app's own screens: email
 * login, sign-in through four networks, registration, binding and unbinding networks, logout, and
 * the settings switches. Small helpers type into fields, read the on-screen WindowToast hints from
 * the window manager shadow, press dialog buttons, and open the login and settings screens. Tests
 * check results through the state the app shares across screens: KOKApplication.preference,
 * KOKApplication.pageStorage, the static LoginActivity.isLogin and login_mode, and the broadcasts
 * the application sent. Server replies arrive asynchronously, so most checks after a request go
 * through await rather than a single idle of the looper.
 */
package com.garreno.ntc.kok;

import static com.garreno.ntc.kok.StartJobsTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garreno.ntc.kok.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.ApiRequests;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

	// ---- helpers: the app's own paths, driven from its launcher ----

	/**
	 * The launcher: on the first run the guide's last page has the start button that opens the
	 * main screen; later runs show the welcome page, which opens it after half a second. The main
	 * screen shows its first page half a second later.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the WindowToast hints on screen. */
	static String hints(Context c) {
		// Builds one line per hint found, so a contains check matches any hint currently shown;
		// with no hints the result is the empty string.
		StringBuilder b = new StringBuilder();
		// Every view held by the window manager shadow is searched for the hint message view, and
		// views without one add nothing.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (View v : views) {
			View t = v.findViewById(R.id.screen_hint_message);
			// The instanceof test also skips the null that findViewById returns when the id is
			// absent.
			if (t instanceof TextView) {
				b.append(((TextView) t).getText()).append('\n');
			}
		}
		return b.toString();
	}

	static void clickDialogButton(int which) {
		// Only the most recently shown dialog is used; if none was shown, the assertion fails with
		// "no dialog".
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		d.getButton(which).performClick();
		// Idling runs whatever the click posted to the main looper, so the caller's asserts see
		// its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sidebar's login button opens LoginActivity. */
	static LoginActivity openLogin(MainActivity main) {
		main.findViewById(R.id.login_btn).performClick();
		// The login button is clicked first because start picks up the activity that click
		// launched.
		return start(LoginActivity.class).get();
	}

	/** Registers a fresh account through LoginActivity's register link, which logs it in. */
	static void registerNewUser(MainActivity main) {
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.register_text).performClick();
		RegisterActivity reg = start(RegisterActivity.class).get();
		String name = "u" + Long.toString(System.nanoTime(), 36);
		type(reg, R.id.mail_edit, name + "@example.com");
		type(reg, R.id.name_edit, name);
		type(reg, R.id.pwd_edit, "secret1");
		reg.findViewById(R.id.register_btn).performClick();
		// The register screen finishing is taken as the sign that registration and the login it
		// triggers are complete.
		await(() -> reg.isFinishing());
	}

	/** Opens the settings tab of the main screen and returns the embedded SettingActivity. */
	static SettingActivity openSettings(MainActivity main) {
		main.findViewById(R.id.kn_main_setting).performClick();
		// The tab switch is applied on the looper, so it must run before the current embedded
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Settings lives inside the main screen's LocalActivityManager, hence the cast of its
		// current activity.
		return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	// ---- jobs ----

	@Test
	public void emailLogin() {
		MainActivity main = startApp();
		final LoginActivity login = openLogin(main);

		// A malformed email is caught before anything is sent.
		type(login, R.id.login_mail_input, "ada@example");
		// The mail above lacks a top-level domain, so the check below expects the validation hint.
		type(login, R.id.login_pwd_input, "ada123");
		login.findViewById(R.id.login_login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hints(login).contains(login.getString(R.string.input_mall_validate)));
		// An empty host_mail_old shows that no mail was stored as the last one used.
		assertEquals("", KOKApplication.preference.getString("host_mail_old"));

		// A wrong password comes back as error 10002, shown through ErrorText.
		type(login, R.id.login_mail_input, "ada@example.com");
		type(login, R.id.login_pwd_input, "wrong1");
		login.findViewById(R.id.login_login_btn).performClick();
		// The reply is asynchronous, so the test polls until the 10002 hint appears rather than
		// idling once.
		await(() -> hints(login).contains(login.getString(R.string.error_10002)));
		assertFalse(LoginActivity.isLogin);

		type(login, R.id.login_pwd_input, "ada123");
		login.findViewById(R.id.login_login_btn).performClick();
		await(() -> LoginActivity.isLogin);
		assertEquals("10001", KOKApplication.preference.getString("host_id"));
		assertEquals("Ada Lark", KOKApplication.preference.getString("host_name"));
		assertFalse(KOKApplication.preference.getString("access_token").isEmpty());
		// "nothird" marks an email login; the network sign-ins below expect "third".
		assertEquals("nothird", KOKApplication.pageStorage.load("LoginActivity"));
		assertTrue(login.isFinishing());
		// The application shadow records every broadcast, so this finds the login broadcast among
		// all of them.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.garreno.ntc.action_login".equals(i.getAction())));
		// The side menu shows the user's card in place of the login button.
		await(() -> "Ada Lark".equals(text(main, R.id.user_name)));
		// Once logged in, the side menu hides its login button.
		assertEquals(View.GONE, main.findViewById(R.id.login_btn).getVisibility());
	}

	/** A network's sign-in from LoginActivity through api/regist/bind saves the session. */
	@Test
	public void signInThroughEachNetwork() {
		MainActivity main = startApp();
		// The arrays are parallel: index n gives one network's button, its type, and its
		// preference keys.
		int[] buttons = { R.id.login_qq_btn, R.id.login_rr_btn, R.id.login_sina_btn, R.id.login_weixin_text };
		String[] types = { "qq", "rr", "sina", "ne" };
		String[] uidKeys = { "qq_open_id", "rr_uid", "sina_uid", "netease_uid" };
		String[] tokenKeys = { "qq_access_token", "rr_access_token", "sina_access_token", "netease_access_token" };
		String[] nameKeys = { "qq_name", "rr_name", "sina_name", "netease_name" };
		for (int n = 0; n < 4; n++) {
			LoginActivity login = openLogin(main);
			login.findViewById(buttons[n]).performClick();
			// Only QQ launches the SDK's TAuthView; the other buttons complete the sign-in without
			// a further screen.
			if (n == 0) {
				// QQ signs in on the SDK's own screen, which answers by broadcast.
				start(com.tencent.tauth.TAuthView.class).get();
			}
			await(() -> LoginActivity.isLogin);
			assertFalse(types[n], KOKApplication.preference.getString("access_token").isEmpty());
			assertFalse(types[n], KOKApplication.preference.getString("host_id").isEmpty());
			assertFalse(types[n], KOKApplication.preference.getString(tokenKeys[n]).isEmpty());
			assertFalse(types[n], KOKApplication.preference.getString(uidKeys[n]).isEmpty());
			// The saved name is the type, " user ", then the uid, for example "sina user "
			// followed by sina_uid.
			assertEquals(types[n] + " user " + KOKApplication.preference.getString(uidKeys[n]),
					KOKApplication.preference.getString(nameKeys[n]));
			assertEquals(types[n], KOKApplication.preference.getString("login_mode_old"));
			// login_mode counts from 1 in button order: qq 1, rr 2, sina 3, ne 4.
			assertEquals(n + 1, LoginActivity.login_mode);
			assertEquals("third", KOKApplication.pageStorage.load("LoginActivity"));
			assertTrue(login.isFinishing());
			// What the settings' logout runs, so the next network signs in afresh.
			LoginActivity.logout(main);
			// The logout clears the network's token, and the next iteration's wait on isLogin
			// depends on that reset.
			assertEquals(types[n], "", KOKApplication.preference.getString(tokenKeys[n]));
		}
	}

	@Test
	public void registerAccount() {
		MainActivity main = startApp();
		LoginActivity login = openLogin(main);
		login.findViewById(R.id.register_text).performClick();
		final RegisterActivity reg = start(RegisterActivity.class).get();

		// An email already taken is refused with 10003.
		type(reg, R.id.mail_edit, "bo@example.com");
		type(reg, R.id.name_edit, "newbo");
		type(reg, R.id.pwd_edit, "secret1");
		reg.findViewById(R.id.register_btn).performClick();
		// 10003 is the refusal for an email already registered.
		await(() -> hints(reg).contains(reg.getString(R.string.error_10003)));
		assertFalse(LoginActivity.isLogin);

		// The password field still holds "secret1", so only mail and name are typed again.
		String name = "r" + Long.toString(System.nanoTime(), 36);
		type(reg, R.id.mail_edit, name + "@example.com");
		type(reg, R.id.name_edit, name);
		reg.findViewById(R.id.register_btn).performClick();
		await(() -> reg.isFinishing());
		assertTrue(LoginActivity.isLogin);
		assertEquals(name, KOKApplication.preference.getString("host_name"));
		// RESULT_OK is what login reacts to next.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The result closes the login screen too.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		// Login finishes when its register request returns RESULT_OK.
		assertTrue(login.isFinishing());
	}

	@Test
	public void unbindAndBindAccount() {
		MainActivity main = startApp();
		// Signing in through Sina leaves that account bound.
		openLogin(main).findViewById(R.id.login_sina_btn).performClick();
		await(() -> LoginActivity.isLogin);
		// Kept to prove that unbinding and binding never switch the signed-in account.
		String hostId = KOKApplication.preference.getString("host_id");
		SettingActivity settings = openSettings(main);
		settings.findViewById(R.id.setting_bind_on_account).performClick();
		BindAccountActivity bind = start(BindAccountActivity.class).get();
		String notBound = bind.getString(R.string.not_bind);
		String sinaName = KOKApplication.preference.getString("sina_name");
		// A bound network's button shows the account name; an unbound one shows the not_bind text.
		assertEquals(sinaName, text(bind, R.id.bind_sina_btn));
		assertEquals(notBound, text(bind, R.id.bind_qq_btn));

		// A tap on a bound network asks to unbind; confirming clears its keys.
		bind.findViewById(R.id.bind_sina_btn).performClick();
		// The positive button confirms the unbind dialog.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		await(() -> notBound.equals(text(bind, R.id.bind_sina_btn)));
		assertEquals("", KOKApplication.preference.getString("sina_access_token"));
		// Unbinding clears only that network's keys; host_id stays.
		assertEquals(hostId, KOKApplication.preference.getString("host_id"));

		// A tap on an unbound one binds it to the same account again.
		bind.findViewById(R.id.bind_sina_btn).performClick();
		// A second tap on the now unbound button binds it again without any dialog.
		await(() -> sinaName.equals(text(bind, R.id.bind_sina_btn)));
		assertEquals(hostId, KOKApplication.preference.getString("host_id"));
		assertTrue(LoginActivity.isLogin);
	}

	@Test
	public void bindingAnAccountHeldByAnotherUserFails() {
		MainActivity main = startApp();
		openLogin(main).findViewById(R.id.login_sina_btn).performClick();
		await(() -> LoginActivity.isLogin);
		LoginActivity.logout(main);
		// The first user holds the Sina account; the second user, registered here, is the one that
		// tries to bind it.
		registerNewUser(main);
		String hostId = KOKApplication.preference.getString("host_id");
		openSettings(main).findViewById(R.id.setting_bind_on_account).performClick();
		BindAccountActivity bind = start(BindAccountActivity.class).get();
		// This attempts to bind the Sina account, already held by the first user, to the second.
		bind.findViewById(R.id.bind_sina_btn).performClick();
		// 10011: the Sina account is bound to the first user; the local Sina sign-in is dropped.
		await(() -> hints(bind).contains(bind.getString(R.string.error_10011)));
		await(() -> bind.getString(R.string.not_bind).equals(text(bind, R.id.bind_sina_btn)));
		// After the 10011 refusal the Sina token is cleared while the second user stays signed in.
		assertEquals("", KOKApplication.preference.getString("sina_access_token"));
		assertEquals(hostId, KOKApplication.preference.getString("host_id"));
	}

	@Test
	public void logoutFromSettings() {
		MainActivity main = startApp();
		registerNewUser(main);
		SettingActivity settings = openSettings(main);
		// While logged in, the button reads as logout.
		assertEquals(settings.getString(R.string.setting_oauth_btn_logout), text(settings, R.id.setting_oath_btn_text));
		// The side menu updates asynchronously after registration, so its state is awaited.
		await(() -> main.findViewById(R.id.login_btn).getVisibility() == View.GONE);

		// Declining keeps the session.
		settings.findViewById(R.id.setting_oath_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(LoginActivity.isLogin);

		settings.findViewById(R.id.setting_oath_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The confirmed logout takes effect within the idle done by clickDialogButton, so no await
		// is needed.
		assertFalse(LoginActivity.isLogin);
		assertEquals("", KOKApplication.preference.getString("access_token"));
		assertEquals("", KOKApplication.preference.getString("host_id"));
		assertEquals(settings.getString(R.string.setting_oauth_btn_login), text(settings, R.id.setting_oath_btn_text));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.garreno.ntc.action_logout".equals(i.getAction())));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
	}

	// ---- settings ----

	@Test
	public void pushNoticeToggle() {
		SettingActivity settings = openSettings(startApp());
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_message_push_btn);
		// Push notices start switched on.
		assertTrue(push.isChecked());
		push.performClick();
		// The default passed is true, so reading false proves a value was written; the check below
		// uses false as its default for the same reason.
		assertFalse(KOKApplication.preference.getBoolean(SettingActivity.KEY_MESSAGE_PUSH, true));
		// The count is taken before the switch is turned back on, so only the new request is
		// measured.
		int sent = broadcasts("com.garreno.ntc.calculate_newmsg");
		push.performClick();
		assertTrue(KOKApplication.preference.getBoolean(SettingActivity.KEY_MESSAGE_PUSH, false));
		// Turning it on asks for the new-message count at once.
		assertEquals(sent + 1, broadcasts("com.garreno.ntc.calculate_newmsg"));
	}

	/**
	 * Counts every broadcast with this action sent since the app started, not only the recent
	 * ones.
	 */
	static int broadcasts(String action) {
		return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).count();
	}

	@Test
	public void clearCache() throws Exception {
		SettingActivity settings = openSettings(startApp());
		// A cached page and an empty image file at the path imageStorage maps the url to, so both
		// kinds of cache can be checked.
		KOKApplication.pageStorage.save("probe", "cached page");
		File image = new File(KOKApplication.imageStorage.getImagePath("http://images.example/probe.jpg"));
		// The image directory may not exist yet in a fresh test environment.
		image.getParentFile().mkdirs();
		new FileOutputStream(image).close();

		// Cancelling clears nothing.
		settings.findViewById(R.id.setting_clear_cache).performClick();
		// Cancelling leaves the page in place, shown by loading it again.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cached page", KOKApplication.pageStorage.load("probe"));

		settings.findViewById(R.id.setting_clear_cache).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The cache is cleared in the background; the toast confirming it marks the end.
		await(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		// pageStorage.load gives the empty string for a key it no longer holds.
		assertEquals("", KOKApplication.pageStorage.load("probe"));
		assertFalse(image.exists());
		// The progress dialog reference is released once clearing ends.
		assertNull(settings.mPendingProgressDlg);
	}

	@Test
	public void feedbackAndAbout() {
		SettingActivity settings = openSettings(startApp());
		settings.findViewById(R.id.setting_feedback).performClick();
		assertNotNull(start(com.umeng.fb.FeedbackActivity.class).get());
		settings.findViewById(R.id.setting_about).performClick();
		AboutActivity about = start(AboutActivity.class).get();
		// The about screen shows the version name prefixed with "V".
		assertEquals("V" + KOKApplication.versionName, text(about, R.id.about_version));
	}

	/** Shown on odd version numbers (the manifest has 1): switching restarts the app on the other server. */
	@Test
	public void testServerSwitch() {
		SettingActivity settings = openSettings(startApp());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_test_group).getVisibility());
		// The launch was made with the switch off, so requests use the normal server.
		assertEquals("http://server.example/", ApiRequests.baseUrl);
		settings.findViewById(R.id.setting_test_btn).performClick();
		assertTrue(KOKApplication.preference.getBoolean(SettingActivity.IS_USE_TEST_SERVER, false));
		assertEquals(settings.getString(R.string.test_server_toast), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After a second on the looper, the switch kills the app's own process so it restarts on
		// the other server.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The next launch goes to the test server, which answers a login as well.
		LoginActivity login = openLogin(startApp());
		// The new launch reads the saved flag and points requests at the test server.
		assertEquals("http://test.server.example/", ApiRequests.baseUrl);
		type(login, R.id.login_mail_input, "cara@example.com");
		type(login, R.id.login_pwd_input, "cara123");
		login.findViewById(R.id.login_login_btn).performClick();
		await(() -> LoginActivity.isLogin);
		// The test server answers this login with its own account id, unlike the normal server's
		// 10001 for the first login.
		assertEquals("10003", KOKApplication.preference.getString("host_id"));
	}
}
