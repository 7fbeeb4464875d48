/*
 * Drives the profile screens end to end under Robolectric: each test starts the app, signs a user
 * in, seeds server data with direct API calls, then clicks through ProfileActivity,
 * AchievementActivity and MotifyInfoActivity. It checks both the views and what the server returns
 * afterwards. Photo flows run in a fixed order: the camera intent is read, takePhoto writes a JPEG
 * at the requested path, the result is delivered back, and runService executes the upload
 * IntentService synchronously. The helpers rely on AppTest's idle, await, call, start and text,
 * and on the main looper being idled between steps.
 */
package com.garreno.ntc.kok;

import static com.garreno.ntc.kok.StartJobsTest.startApp;
import static com.garreno.ntc.kok.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.app.DatePickerDialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.service.UploadBgImageService;
import com.garreno.ntc.kok.service.UploadHeadImageService;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.kok.testing.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import oauth.SocialNetwork;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.CommonUtils;
import unnamed.MedalInfo;
import unnamed.MessageDialog;
import unnamed.SingleSelectionDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

	/** The profile tab of the main screen (page 1), loaded after its delay. */
	static ProfileActivity openMyProfile(MainActivity main) {
		// Clicking the home tab switches the embedded activity, and the 600 ms idle lets the tab's
		// delayed load run. The LocalActivityManager's current child is read only after that, so
		// it reflects the switch.
		main.findViewById(R.id.kn_main_home).performClick();
		idle(600);
		return (ProfileActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static int feedCount(ProfileActivity p) {
		ListView lv = (ListView) p.findViewById(R.id.feed_lv);
		// Returns zero until the list has an adapter, so await conditions can poll this before the
		// feed has loaded without a null dereference.
		return lv.getAdapter() == null ? 0 : p.mAdapter.getCount();
	}

	/** The messages of the feed rows, as FeedListAdapter binds them. */
	static String feedTexts(ProfileActivity p) {
		ListView lv = (ListView) p.findViewById(R.id.feed_lv);
		// populateItems makes Robolectric lay out the rows so getChildAt returns real item views;
		// without it the list has no children and the result is empty.
		shadowOf(lv).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View t = lv.getChildAt(i).findViewById(R.id.content_txt);
			// Rows whose content_txt is missing or not a TextView are skipped.
			if (t instanceof TextView) {
				b.append(((TextView) t).getText()).append('\n');
			}
		}
		// Each row's text ends in a newline; callers only check containment.
		return b.toString();
	}

	/** Sends a request to the server stand-in as it is, for data a test needs beforehand. */
	/** A record of the logged-in user, as a publish would leave it. */
	static void publishRecord(String songId) {
		// Saves a share straight through the API with the stored access token, so the user owns
		// one record (9000 ms, score 80) before the profile loads. The song_count assertion of "1"
		// depends on this being called once per user.
		call("api/share/save?app_id=YOUR_APP_ID&token=" + KOKApplication.preference.getString("access_token")
				+ "&songId=" + songId + "&songUrl=http://upload.example/files/rec.aac&duration=9000&score=80", null);
	}

	/** Writes a small JPEG where the camera was asked to put its photo. */
	static void takePhoto(Intent camera) throws Exception {
		// getPath is used as a file path, so the capture intent's EXTRA_OUTPUT must be a file URI.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out.getPath());
		// The parent directories are created first because FileOutputStream fails when they are
		// missing.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A 40x30 bitmap compressed at JPEG quality 90 gives the app a decodable image without
			// a real camera.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/**
	 * Hands a result to the embedded activity that asked for it, as the framework does for
	 * ActivityGroup children (Robolectric's receiveResult gives it to the group itself).
	 */
	static void resultToChild(ActivityGroup group, Activity child, ShadowActivity.IntentForResult asked, int resultCode, Intent data) {
		// Invokes Activity's dispatchActivityResult on the group, passing the child's mEmbeddedID
		// as the target id and the original request code, so the result is routed to that child's
		// onActivityResult.
		ReflectionHelpers.callInstanceMethod(Activity.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "test"));
		// Runs whatever the child posted to the main looper while it handled the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the IntentService the app last started. */
	static <T extends IntentService> T runService(Class<T> cls) {
		Intent i;
		// Started services are taken off the queue in order, and those of other classes are
		// discarded until one of cls matches; the assertion fails once the queue is empty.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("no " + cls.getSimpleName() + " started", i);
		} while (!cls.getName().equals(i.getComponent().getClassName()));
		// Building the service with the found intent, then create and handleIntent, runs its work
		// on the test thread, so the upload has finished when this returns.
		return Robolectric.buildIntentService(cls, i).create().handleIntent().get();
	}

	@Test
	public void myProfilePageWithCoverUpload() throws Exception {
		MainActivity main = startApp();
		AccountJobsTest.registerNewUser(main);
		publishRecord("101");
		ProfileActivity profile = openMyProfile(main);
		assertTrue(profile.mIsMyProfile);
		String name = KOKApplication.preference.getString("host_name");
		// The name and the feed are awaited together because both arrive asynchronously; asserting
		// right after opening would race the loads.
		await(() -> name.equals(text(profile, R.id.post_owner_name_tv)) && feedCount(profile) > 0);
		assertEquals("ID:" + KOKApplication.preference.getString("host_id"), text(profile, R.id.post_owner_id_tv));
		assertEquals("1", text(profile, R.id.song_count));
		assertTrue(feedTexts(profile).contains("Paper Boats"));

		// The cover: camera, then UploadBgImageService (upload.fcgi, then api/user/update_picture_url).
		profile.findViewById(R.id.cover_photo_iv).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).getLeftIcon().performClick();
		// The embedded profile starts the camera through its ActivityGroup parent, so the request
		// is read from main's shadow, not from the profile's.
		ShadowActivity.IntentForResult camera = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		takePhoto(camera.intent);
		resultToChild(main, profile, camera, Activity.RESULT_OK, new Intent());
		runService(UploadBgImageService.class);
		// A bgUrl containing "/up/" shows that the uploaded picture's URL was reloaded into
		// mUserData.
		await(() -> profile.mUserData != null && profile.mUserData.bgUrl.contains("/up/"));
		assertTrue(profile.isFinish);

		// The avatar goes the same way, as a kokhead upload.
		profile.findViewById(R.id.post_owner_icon_iv).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).getLeftIcon().performClick();
		// A fresh capture request is read, because getNextStartedActivityForResult already
		// consumed the cover's request.
		camera = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult();
		takePhoto(camera.intent);
		resultToChild(main, profile, camera, Activity.RESULT_OK, new Intent());
		runService(UploadBgImageService.class);
		await(() -> profile.mUserData.headUrl.contains("/up/"));
	}

	@Test
	public void achievements() {
		MainActivity main = startApp();
		AccountJobsTest.registerNewUser(main);
		publishRecord("102");
		ProfileActivity profile = openMyProfile(main);
		await(() -> profile.mUserData != null);
		profile.findViewById(R.id.song_achievement_btn).performClick();
		// start builds the activity that the click launched. The medal list loads asynchronously,
		// so the adapter is awaited before it is read.
		AchievementActivity achievements = start(AchievementActivity.class).get();
		await(() -> achievements.adapter.getCount() > 0);
		assertEquals("First Song", ((MedalInfo) achievements.adapter.getItem(0)).medalName);
		assertTrue(achievements.alert.getVisibility() != View.VISIBLE);
	}

	@Test
	public void anotherUsersProfileFollowAndUnfollow() {
		MainActivity main = startApp();
		AccountJobsTest.registerNewUser(main);
		// openUserProfileById only launches the screen; start builds that launch so the test holds
		// a live instance.
		CommonUtils.openUserProfileById(main, "10002");
		ProfileActivity other = start(ProfileActivity.class).get();
		assertFalse(other.mIsMyProfile);
		await(() -> other.mUserData != null && feedCount(other) > 0);
		assertEquals("Bo Chen", text(other, R.id.title_txt));
		assertTrue(feedTexts(other).contains("Kite Weather"));
		assertTrue(((ViewGroup) other.findViewById(R.id.badge_list)).getChildCount() > 0);
		View follow = other.findViewById(R.id.add_friend_opt_btn);
		View unfollow = other.findViewById(R.id.post_detail_remove_friend_btn);
		assertEquals(View.VISIBLE, follow.getVisibility());

		follow.performClick();
		// The follow request is asynchronous, so the test polls until the buttons swap before
		// checking that follow is gone.
		await(() -> unfollow.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, follow.getVisibility());
		// The server keeps it: the page opened again shows the follow.
		CommonUtils.openUserProfileById(main, "10002");
		ProfileActivity again = start(ProfileActivity.class).get();
		await(() -> again.mUserData != null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.post_detail_remove_friend_btn).getVisibility());

		// Unfollow uses the first page's buttons, checking that its own state reverts without
		// reopening it.
		unfollow.performClick();
		await(() -> follow.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unfollow.getVisibility());
	}

	/** The sidebar's edit button, once the user data has come in (the profile page loads it). */
	static MotifyInfoActivity openEditor(MainActivity main) {
		// The edit button needs main.mUserdata, and the profile page loads it. Callers must open
		// the profile first, or this waits until await gives up.
		await(() -> main.mUserdata != null);
		main.findViewById(R.id.motify_info_btn).performClick();
		return start(MotifyInfoActivity.class).get();
	}

	/**
	 * Returns the data object of api/user/getInfo for the current token; tests use it to check
	 * what the editor saved on the server.
	 */
	static JSONObject myUserInfo() throws Exception {
		return new JSONObject(call("api/user/getInfo?app_id=YOUR_APP_ID&token="
				+ KOKApplication.preference.getString("access_token"), null)).getJSONObject("data");
	}

	@Test
	public void editProfile() throws Exception {
		MainActivity main = startApp();
		AccountJobsTest.registerNewUser(main);
		openMyProfile(main);
		MotifyInfoActivity editor = openEditor(main);
		// A base-36 nanoTime suffix gives each run a distinct nickname, which keeps the later
		// unchanged-name check meaningful.
		String name = "e" + Long.toString(System.nanoTime(), 36);
		type(editor, R.id.setNickname, name);
		editor.findViewById(R.id.maleSel).performClick();

		// The birthday picker keeps the date from passing today.
		editor.findViewById(R.id.setBirth).requestFocus();
		// Focusing the birthday field opens the DatePickerDialog, which is read back as the latest
		// dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Setting January 1 of next year and then finding the year at or below this year shows
		// that the picker clamps to today.
		picker.getDatePicker().updateDate(thisYear + 1, 0, 1);
		assertTrue(picker.getDatePicker().getYear() <= thisYear);
		// updateDate takes a zero-based month, so 1995, 5, 20 is shown as "1995-6-20".
		picker.getDatePicker().updateDate(1995, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-6-20", text(editor, R.id.setBirth));

		// A new avatar from the camera.
		editor.findViewById(R.id.motifyInfoProfileImg).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).getLeftIcon().performClick();
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		takePhoto(camera);
		// The editor is a standalone activity here, so receiveResult delivers the result straight
		// to it, unlike the embedded profile.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(editor.hasImage);
		// the camera again, left without a photo: the one shown is still sent
		editor.findViewById(R.id.motifyInfoProfileImg).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).getLeftIcon().performClick();
		camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(camera, Activity.RESULT_CANCELED, null);

		editor.findViewById(R.id.confirm).performClick();
		// The confirm click finishes the editor at once, and the save itself happens in
		// UploadHeadImageService, which runs next.
		assertTrue(editor.isFinishing());
		runService(UploadHeadImageService.class);
		JSONObject me = myUserInfo();
		assertEquals(name, me.getString("name"));
		assertEquals(1, me.getInt("gender"));
		assertTrue(me.getJSONObject("headurl").getString("url").contains("/up/"));
		Calendar birth = Calendar.getInstance();
		// The server's birthday is in seconds and is converted to milliseconds for Calendar. MONTH
		// is zero-based, so June is checked as 5.
		birth.setTimeInMillis((me.getLong("birthday") + 400) * 1000);
		assertEquals(1995, birth.get(Calendar.YEAR));
		assertEquals(5, birth.get(Calendar.MONTH));
		assertEquals(20, birth.get(Calendar.DAY_OF_MONTH));

		// A banned word is refused with 160001, told by notification 1.
		editor = openEditor(main);
		type(editor, R.id.setNickname, "badword" + name);
		editor.findViewById(R.id.confirm).performClick();
		runService(UploadHeadImageService.class);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The refusal reaches the user only as notification id 1, and the server keeps the earlier
		// name.
		assertEquals("输入内容含有违禁词，请重新修改", shadowOf(nm).getNotification(1).tickerText.toString());
		assertEquals(name, myUserInfo().getString("name"));

		// After a logout, the next account's editor shows its own birthday, not this one.
		LoginActivity.logout(main);
		AccountJobsTest.registerNewUser(main);
		assertNotEquals("1995-6-20", text(openEditor(main), R.id.setBirth));
	}

	@Test
	public void chooseMasterpiece() throws Exception {
		MainActivity main = startApp();
		// Signed in through Sina, so a new masterpiece is also shared there.
		AccountJobsTest.openLogin(main).findViewById(R.id.login_sina_btn).performClick();
		// isLogin is a static flag that is set when the social login completes, so await polls it.
		await(() -> LoginActivity.isLogin);
		publishRecord("103");
		openMyProfile(main);
		MotifyInfoActivity editor = openEditor(main);
		// The network's nickname has spaces, which the editor refuses.
		type(editor, R.id.setNickname, "m" + Long.toString(System.nanoTime(), 36));
		editor.findViewById(R.id.setMaster).requestFocus();
		SingleSelectionDialog picker = (SingleSelectionDialog) ShadowDialog.getLatestDialog();
		// The picker's songs load asynchronously; rows exist only once getSongs is non-empty and
		// populateItems has laid them out.
		await(() -> picker.getSongs() != null && !picker.getSongs().isEmpty());
		ListView list = (ListView) picker.findViewById(R.id.lvListItem);
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		// The chosen record is read before confirming, so its id can be matched against the server
		// and the share.
		RecordData chosen = (RecordData) picker.getSongs().get(0);
		picker.getFirstButton().performClick();
		assertEquals(chosen.songData.songName, text(editor, R.id.setMaster));

		// The share count is taken before confirming; the growth then proves the save added a
		// share, and the last entry is that share.
		int sharesBefore = SocialNetwork.shares().size();
		editor.findViewById(R.id.confirm).performClick();
		runService(UploadHeadImageService.class);
		// The server's represent.share_id must equal the chosen record's id.
		assertEquals(chosen.id, myUserInfo().getJSONObject("represent").getString("share_id"));
		SocialNetwork.Share shared = SocialNetwork.shares().get(SocialNetwork.shares().size() - 1);
		assertTrue(SocialNetwork.shares().size() > sharesBefore);
		assertEquals("sina", shared.network);
		assertEquals(chosen.id, shared.fields.get("id"));
	}
}
