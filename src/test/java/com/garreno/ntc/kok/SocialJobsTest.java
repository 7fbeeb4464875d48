package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.service.AsynNetProcessService;
import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.PopupMenuView;

import oauth.SocialNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiRequests;
import unnamed.Comment;

/**
 * The social jobs, each from the app's launcher against the server stand-in:
 * friends lists, finding friends, nearby users and the location report, notices, comments,
 * flowers and follows from the player, sharing, and opening a profile from the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppTest {

	private static final AtomicInteger SEQ = new AtomicInteger();

	/** A process starts with these; the sandbox keeps statics from test to test. */
	@Test
	public void followFromPlayerThenFollowingAndFansLists() throws Exception {
		MainActivity main = StartJobsTest.startApp();
		String[] me = register(main);
		PlaySongActivity15 player = openHotRecord(main, 0);
		String owner = text(player, R.id.tv_user_id).substring(3);
		TextView follow = (TextView) player.findViewById(R.id.btn_follow);
		await(() -> "关注ta".contentEquals(follow.getText()));
		follow.performClick();
		await(() -> "已关注".contentEquals(follow.getText()));
		player.findViewById(R.id.iv_user_icon).performClick();
		Intent ownerProfile = shadowOf(player).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), ownerProfile.getComponent().getClassName());
		assertEquals(owner, ((UserData) ownerProfile.getParcelableExtra("extra_userdata")).userId);
		// a seed user follows me
		JSONObject bo = json("api/login", "email=bo@example.com&passwd=bo1234");
		json("api/attention/add", "token=" + bo.getString("access_token") + "&target=" + me[0]);

		Activity profile = page(main, R.id.kn_main_home);
		profile.findViewById(R.id.song_friend_btn).performClick();
		SongFriendActivity friends = start(shadowOf(profile).getNextStartedActivity(), SongFriendActivity.class);
		ListView list = friends.getListView();
		await(() -> list.getCount() == 1);
		assertEquals(owner, ((UserData) list.getItemAtPosition(0)).userId);
		friends.findViewById(R.id.myfans_btn).performClick();
		await(() -> list.getCount() == 1 && "10002".equals(((UserData) list.getItemAtPosition(0)).userId));
		friends.findViewById(R.id.myfocus_btn).performClick();
		assertEquals(owner, ((UserData) list.getItemAtPosition(0)).userId);
		friends.findViewById(R.id.myfans_btn).performClick();
		// a row opens that user's profile
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(friends).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10002", ((UserData) open.getParcelableExtra("extra_userdata")).userId);

		// the player's button unfollows once its two-second lock is over
		idle(2000);
		follow.performClick();
		await(() -> "关注ta".contentEquals(follow.getText()));
		assertEquals(0, json("api/attention/get", "uid=" + me[0] + "&type=0&offset=0&count=50").getJSONArray("data").length());
	}

	@Test
	public void findFriendsByKeywordThenByUnboundNetwork() {
		MainActivity main = StartJobsTest.startApp();
		register(main);
		Activity finder = page(main, R.id.kn_main_finder);
		finder.findViewById(R.id.search_layout).performClick();
		SearchFriendListActivity search = start(shadowOf(finder).getNextStartedActivity(), SearchFriendListActivity.class);
		ListView list = search.getListView();
		((EditText) search.findViewById(R.id.search_text)).setText("cara");
		idle(1000);
		await(() -> list.getCount() == 1);
		assertEquals("Cara Wynn", ((UserData) list.getItemAtPosition(0)).userName);
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());

		// a network no account of mine is bound to: the server answers 50, the app offers binding
		finder.findViewById(R.id.sinaLinear).performClick();
		SearchFriendListActivity sina = start(shadowOf(finder).getNextStartedActivity(), SearchFriendListActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(BindAccountActivity.class.getName(),
				shadowOf(sina).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void nearbyUsersAllThenMaleThenFemale() {
		MainActivity main = StartJobsTest.startApp();
		register(main);
		Activity finder = page(main, R.id.kn_main_finder);
		finder.findViewById(R.id.nearbyLinear).performClick();
		NearbyUserActivity nearby = start(shadowOf(finder).getNextStartedActivity(), NearbyUserActivity.class);
		ListView list = nearby.getListView();
		await(() -> names(list).containsAll(List.of("Ada Lark", "Bo Chen", "Cara Wynn")));
		// A row shows its distance as a number of km.
		shadowOf(list).populateItems();
		TextView distance = (TextView) list.getChildAt(0).findViewById(R.id.user_distance);
		assertTrue(distance.getText().toString(), distance.getText().toString().matches("距离\\d+\\.\\dkm"));
		PopupMenuView menu = (PopupMenuView) nearby.findViewById(R.id.nearby_user_groupmenu);
		pick(menu, R.id.radio_btn_male);
		assertGender(list, 1);
		assertTrue(names(list).contains("Bo Chen"));
		pick(menu, R.id.radio_btn_female);
		await(() -> names(list).contains("Cara Wynn"));
		assertGender(list, 2);
	}

	@Test
	public void locationIsReportedWhenTheAppStartsLoggedIn() throws Exception {
		String[] me = register(StartJobsTest.startApp());
		String placed = "\"uid\":\"" + me[0] + "\"";
		assertFalse(around().contains(placed));
		// the next start of the process finds the saved login
		ApiRequests.baseUrl = null;
		LoginActivity.isLogin = false;
		RuntimeEnvironment.getApplication().onCreate();
		StartJobsTest.startApp();
		await(() -> around().contains(placed));
	}

	@Test
	public void noticesCountedListedOpenedReadAndDeleted() throws Exception {
		String[] me = register(StartJobsTest.startApp());
		// besides the contest notice every new user gets, a seed user follows me
		JSONObject bo = json("api/login", "email=bo@example.com&passwd=bo1234");
		json("api/attention/add", "token=" + bo.getString("access_token") + "&target=" + me[0]);
		String token = "token=" + KOKApplication.preference.getString("access_token");

		// the main screen asks for the unread count as it starts
		MainActivity main = StartJobsTest.startApp();
		runService("com.garreno.ntc.calculate_newmsg");
		TextView badge = (TextView) main.findViewById(R.id.kn_main_icon2_text);
		await(() -> "2".contentEquals(badge.getText()));

		NoticeActivity notices = (NoticeActivity) page(main, R.id.kn_main_notic);
		ListView list = notices.getListView();
		await(() -> list.getCount() == 2);
		// newest first: the follow opens the follower's profile, the contest notice its contest
		shadowOf(list).performItemClick(0);
		Intent profile = shadowOf(notices).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("10002", profile.getStringExtra("extra_uid"));
		shadowOf(list).performItemClick(1);
		Intent game = shadowOf(notices).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("301", game.getStringExtra("gameid"));
		await(() -> count(token) == 0);

		// a long press offers to delete; the service deletes and the row goes
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		runService("com.garreno.ntc.action_delete_notice");
		await(() -> list.getCount() == 1);
		assertEquals(1, json("api/message/get", token + "&offset=0&count=50").getJSONArray("data").length());
	}

	@Test
	public void commentsViewedPostedRepliedAndEmptyOneRefused() throws Exception {
		MainActivity main = StartJobsTest.startApp();
		String[] me = register(main);
		PlaySongActivity15 player = openHotRecord(main, 0);
		String shareId = ((RecordData) player.getIntent().getParcelableExtra("current_record")).id;
		JSONObject bo = json("api/login", "email=bo@example.com&passwd=bo1234");
		String boSays = "Encore " + me[1];
		json("api/comment/add", "token=" + bo.getString("access_token") + "&comment_index=" + shareId + "&content=" + boSays.replace(' ', '+'));

		player.findViewById(R.id.btn_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.comment_list);
		await(() -> list.getCount() > 0 && boSays.equals(((Comment) list.getItemAtPosition(0)).content));
		String boComment = ((Comment) list.getItemAtPosition(0)).commentId;
		EditText input = (EditText) dialog.findViewById(R.id.comment_content);
		View send = dialog.findViewById(R.id.comment_send);

		// an empty comment is refused on the spot
		input.setText("  ");
		send.performClick();
		assertEquals("不能发表空的评论！", ShadowToast.getTextOfLatestToast());

		input.setText("Lovely take & tune; bravo");
		send.performClick();
		await(() -> "评论发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lovely take & tune; bravo", ((Comment) list.getItemAtPosition(0)).content);
		assertEquals("Lovely take & tune; bravo", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.comment_replay_content)).getText().toString());

		// a tap on someone else's comment makes the next one a reply to it
		shadowOf(list).performItemClick(1);
		assertEquals("回复 Bo Chen：", input.getHint().toString());
		input.setText("Thanks Bo");
		send.performClick();
		await(() -> "Thanks Bo".equals(((Comment) list.getItemAtPosition(0)).content));
		JSONObject reply = json("api/comment/gets", "comment_index=" + shareId + "&offset=0&count=50").getJSONArray("data").getJSONObject(0);
		assertEquals("Thanks Bo", reply.getString("content"));
		assertEquals(boComment, reply.getString("parent_id"));
		assertEquals(me[0], reply.getString("uid"));

		// my own face in the list leads, after a question, to my page on the main screen
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = player.getComponentName();
		shadowOf((ActivityManager) player.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_user_info_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent mine = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(1, mine.getIntExtra("extra_pageindex", -1));
	}

	@Test
	public void flowersSentUntilAlreadyTodayAndNoneLeft() throws Exception {
		MainActivity main = StartJobsTest.startApp();
		register(main);
		PlaySongActivity15 player = openHotRecord(main, 0);
		TextView flower = (TextView) player.findViewById(R.id.btn_flower);
		String before = flower.getText().toString();
		flower.performClick();
		await(() -> hints().contains("献花成功"));
		assertTrue(!before.equals(flower.getText().toString()));
		flower.performClick();
		await(() -> hints().contains("您今天已经献过花了"));

		// two more today from elsewhere use up the day's three
		ListView hot = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.new_hot_list);
		String token = "token=" + KOKApplication.preference.getString("access_token");
		for (int i = 1; i <= 2; i++) {
			RecordData r = (RecordData) hot.getAdapter().getItem(i);
			json("api/flower/send", token + "&en_id=" + r.id + "&en_type=" + r.shareType);
		}
		TextView other = (TextView) openHotRecord(main, 3).findViewById(R.id.btn_flower);
		other.performClick();
		await(() -> hints().contains("您今日已无花可送"));
	}

	@Test
	public void recordSharedToANetworkBoundOnTheWay() throws Exception {
		MainActivity main = StartJobsTest.startApp();
		register(main);
		String token = "token=" + KOKApplication.preference.getString("access_token");
		// the network's stand-in has one account, which one user of the server at a time may bind
		freeNetwork("ne");
		try {
			PlaySongActivity15 player = openHotRecord(main, 0);
			player.findViewById(R.id.btn_share).performClick();
			Dialog share = ShadowDialog.getLatestDialog();
			assertTrue(share.isShowing());
			// nothing ticked yet
			share.findViewById(R.id.share_btn).performClick();
			assertEquals("请至少选择一个平台进行分享", ShadowToast.getTextOfLatestToast());
			// an unbound network is bound first (sign-in stand-in, then api/regist/bind), and ticked
			share.findViewById(R.id.netease_sharebtn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
			share.findViewById(R.id.share_btn).performClick();
			assertTrue(!share.isShowing());
			await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			json("api/regist/unbind", token + "&type=ne");
		}
	}

	// ---- the way through the app ----

	/** Starts the app from its launcher (the guide on a first run, the welcome page later) to the main screen. */
	/** Registers a fresh user from the login screen, which logs them in; returns their uid and name. */
	static String[] register(MainActivity main) {
		main.findViewById(R.id.login_btn).performClick();
		LoginActivity login = start(shadowOf((Activity) main).getNextStartedActivity(), LoginActivity.class);
		login.findViewById(R.id.register_text).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity reg = start(forResult.intent, RegisterActivity.class);
		String name = "social" + SEQ.incrementAndGet() + "x" + Long.toString(System.nanoTime() % 1000000000L, 36);
		((EditText) reg.findViewById(R.id.mail_edit)).setText(name + "@example.com");
		((EditText) reg.findViewById(R.id.name_edit)).setText(name);
		((EditText) reg.findViewById(R.id.pwd_edit)).setText("secret1");
		reg.findViewById(R.id.register_btn).performClick();
		await(reg::isFinishing);
		shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		return new String[] { KOKApplication.preference.getString("host_id"), name };
	}

	/** Taps a tab of the main screen and returns the page it embeds. */
	static Activity page(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		idle(600);
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		// the framework attaches the embedded activity to its group; Robolectric's shadow answers getParent() itself
		shadowOf(child).setParent(main);
		return child;
	}

	/** Opens the n-th record of the home page's hot list in the player. */
	static PlaySongActivity15 openHotRecord(MainActivity main, int n) {
		Activity portal = page(main, R.id.kn_main_mainpage);
		ListView hot = (ListView) portal.findViewById(R.id.new_hot_list);
		await(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2);
		// row 0 holds one record, row 1 two, every later row three
		int row = n == 0 ? 0 : n < 3 ? 1 : 2 + (n - 3) / 3;
		int[] ids = { R.id.record_1, R.id.record_2, R.id.record_3, R.id.record_4, R.id.record_5, R.id.record_6 };
		int id = n < 3 ? ids[n] : ids[3 + (n - 3) % 3];
		View rowView = hot.getAdapter().getView(row, null, hot);
		rowView.findViewById(id).performClick();
		PlaySongActivity15 player = start(shadowOf(portal).getNextStartedActivity(), PlaySongActivity15.class);
		idle(600);
		return player;
	}

	/** Runs the last service the app started with this action (Robolectric only records the start). */
	static void runService(String action) {
		Intent intent = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (action.equals(i.getAction())) {
				intent = i;
			}
		}
		assertNotNull("no service started for " + action, intent);
		Robolectric.buildService(AsynNetProcessService.class, intent).create().startCommand(0, 1);
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void pick(PopupMenuView menu, int item) {
		menu.performClick();
		PopupMenuView.getPopupWindow(menu).getContentView().findViewById(item).performClick();
	}

	static List<UserData> users(ListView list) {
		List<UserData> l = new ArrayList<UserData>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof UserData) {
				l.add((UserData) o);
			}
		}
		return l;
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (UserData u : users(list)) {
			l.add(u.userName);
		}
		return l;
	}

	static void assertGender(ListView list, int gender) {
		assertFalse(users(list).isEmpty());
		for (UserData u : users(list)) {
			assertEquals(u.userName, gender, u.gender);
		}
	}

	/** The texts of the WindowToast hints now on screen. */
	static List<String> hints() {
		List<String> l = new ArrayList<String>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			TextView t = (TextView) v.findViewById(R.id.screen_hint_message);
			if (t != null) {
				l.add(t.getText().toString());
			}
		}
		return l;
	}

	/** The ids of the users the server places at the location stand-in's spot. */
	static String around() {
		try {
			return json("api/lbs/surroudUsers", "longitude=116.4074&latitude=39.9042&offset=0&count=1000&gender=0").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static long count(String token) {
		try {
			return json("api/message/unread_count", token).getJSONObject("data").getLong("count");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Unbinds the network's account from whichever user signed in with it. */
	static void freeNetwork(String type) throws Exception {
		String uid = SocialNetwork.authorize(type).uid;
		JSONObject holder = json("api/regist/bind", "type=" + type + "&third_token=free&third_uid=" + uid);
		json("api/regist/unbind", "token=" + holder.getString("access_token") + "&type=" + type);
	}

	/** What another user (or a setup step) asks the server stand-in directly. */
	/** A GET to the stand-in with the app's query parameters, read as JSON. */
	static JSONObject json(String path, String query) throws Exception {
		return new JSONObject(call(path + "?app_id=test&" + query, null));
	}
}
