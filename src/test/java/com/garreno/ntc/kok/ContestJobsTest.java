/*
 * Drives the contest screens from the launcher onward: the main screen's contest tab, the start
 * page's banner and a new user's notice all lead to GameActivity, whose tabs, rank lists, song
 * list and rules page are then checked. The static helpers build on one another: startApp gives
 * the main screen, page reads what an ActivityGroup shows, loaded waits for rows, contestList
 * combines them, and openContest clicks a row and builds GameActivity from the intent that click
 * started. The running contest checked here has id 301.
 */
package com.garreno.ntc.kok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.testing.AppTest;
import com.garreno.ntc.parser.MatchData;
import com.garreno.ntc.parser.RecordData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiRequests;
import unnamed.FooterRefreshListener;
import unnamed.MessageData;

/** Contest jobs: the contest list, a contest's page, its ranks, songs and rules. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest extends AppTest {

	/** Starts the app from its launcher as on a later start (welcome page) and returns the main screen. */
	static MainActivity startApp() {
		// Written before StartJobsTest.startApp runs, so the launch already reads pref_guided as
		// true.
		KOKApplication.preference.putBoolean("pref_guided", true);
		return StartJobsTest.startApp();
	}

	/** The page a main-screen tab (or a TabActivity's tab) shows. */
	static Activity page(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Waits until the adapter is attached, at least rows children are laid out and the item at
	 * rows - 1 exists, then returns the same list; for rows 2 that is two child views and a
	 * non-null item at position 1, so rows must be at least 1.
	 */
	static ListView loaded(final ListView list, final int rows) {
		await(() -> list.getAdapter() != null && list.getChildCount() >= rows && list.getItemAtPosition(rows - 1) != null);
		return list;
	}

	/** The contest list from the main screen's contest tab. */
	static ListView contestList() {
		MainActivity main = startApp();
		main.findViewById(R.id.kn_main_contest).performClick();
		// Idling lets the clicked tab create its page before page(main) reads it.
		idle(500);
		return loaded((ListView) page(main).findViewById(R.id.list), 2);
	}

	/** The contest page opened from row of the contest list (0 running, 1 over). */
	static GameActivity openContest(int row) {
		shadowOf(contestList()).performItemClick(row);
		// Building from the intent the click started gives GameActivity the extras the row put
		// there.
		return Robolectric.buildActivity(GameActivity.class, started(GameActivity.class)).setup().get();
	}

	/** A fresh user on the stand-in (it sends new users the contest notices): its login reply and email. */
	static JSONObject newUser() throws Exception {
		// System.nanoTime keeps each email and name unique across runs.
		String tag = "cj" + System.nanoTime();
		JSONObject u = new JSONObject(call("api/regist?app_id=YOUR_APP_ID&email=" + tag + "@example.com&name=" + tag + "&passwd=secret1", null));
		// JSONObject.put returns the same object, so the login reply comes back carrying the email
		// too.
		return u.put("email", tag + "@example.com");
	}

	@Test
	public void contestListOpensRunningAndOverContests() {
		ListView list = contestList();
		String left = ((TextView) list.getChildAt(0).findViewById(R.id.state_text)).getText().toString();
		// The first row, the running contest, shows state text starting with this fixed prefix.
		assertTrue(left, left.startsWith("\u8ddd\u79bb\u7ed3\u675f\u8fd8\u6709"));
		shadowOf(list).performItemClick(0);
		Intent running = started(GameActivity.class);
		assertEquals("301", ((MatchData) running.getParcelableExtra(GameActivity.GAMEDATA)).id);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, running).setup().get();
		// A running contest opens on the day tab with the overall button shown and the game-over
		// button hidden; the over contest below shows the reverse and hides the time button too.
		assertEquals(GameActivity.TAB_DAY, game.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, game.findViewById(R.id.overallbtn).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.gameoverbtn).getVisibility());

		game = openContest(1);
		assertEquals(GameActivity.TAB_GAMEOVER, game.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gameoverbtn).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.timebtn).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.overallbtn).getVisibility());
	}

	@Test
	public void bannerAndNoticeFetchTheContest() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.kn_main_kok).performClick();
		idle(500);
		// The kok tab's page is itself an ActivityGroup, so page is applied twice.
		final VODTABActivity vod = (VODTABActivity) page((ActivityGroup) page(main));
		await(() -> vod.adapter != null);
		// The banner view at position 1 is built straight from the adapter, and its image's click
		// starts GameActivity.
		vod.adapter.getView(1, null, vod.viewFlow).findViewById(R.id.imageview).performClick();
		Intent banner = started(GameActivity.class);
		final GameActivity game = Robolectric.buildActivity(GameActivity.class, banner).setup().get();
		// The banner only starts the page; the test waits until match is set and the day tab is
		// current.
		await(() -> game.match != null && GameActivity.TAB_DAY.equals(game.getTabHost().getCurrentTabTag()));
		assertEquals("301", game.match.id);
		assertEquals(View.VISIBLE, game.findViewById(R.id.overallbtn).getVisibility());

		// A new user's contest notice opens the same page the same way.
		JSONObject user = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_mail_input)).setText(user.getString("email"));
		((EditText) login.findViewById(R.id.login_pwd_input)).setText("secret1");
		login.findViewById(R.id.login_login_btn).performClick();
		await(() -> LoginActivity.isLogin);
		main.findViewById(R.id.kn_main_notic).performClick();
		idle(500);
		final NoticeActivity notices = (NoticeActivity) page(main);
		loaded(notices.getListView(), 1);
		// Rows are scanned from the top to the first message whose type is 0.
		int row = 0;
		while (((MessageData) notices.getListView().getItemAtPosition(row)).type != 0) {
			row++;
		}
		shadowOf(notices.getListView()).performItemClick(row);
		Intent notice = started(GameActivity.class);
		// Unlike the list, the notice passes the contest as a string id under GAMEID, with
		// EXTRA_TYPE_FROM set to 1.
		assertEquals(1, notice.getIntExtra(GameActivity.EXTRA_TYPE_FROM, 0));
		assertEquals("301", notice.getStringExtra(GameActivity.GAMEID));
	}

	@Test
	public void ranksOpenThePlayer() throws Exception {
		// Someone sings a contest song today.
		call("api/share/save?app_id=YOUR_APP_ID&token=" + newUser().getString("access_token")
				+ "&songId=101&score=99&songUrl=http://server.example/media/rec/5001.mp3", null);
		GameActivity game = openContest(0);
		for (Class<?> rank : new Class<?>[] { DayRankActivity.class, OverallRankActivity.class }) {
			// timebtn opens DayRankActivity and overallbtn OverallRankActivity; both get the same
			// checks.
			game.findViewById(rank == DayRankActivity.class ? R.id.timebtn : R.id.overallbtn).performClick();
			assertEquals(rank, page(game).getClass());
			ListView list = loaded(((ListActivity) page(game)).getListView(), 1);
			shadowOf(list).performItemClick(0);
			RecordData played = started(PlaySongActivity15.class).getParcelableExtra("current_record");
			assertEquals(((RecordData) list.getItemAtPosition(0)).id, played.id);
			assertEquals(1, played.chk);

			// the next (empty) page leaves the first one saved for the next visit
			((FooterRefreshListener) page(game)).onFooterRefresh(null);
			View progress = page(game).findViewById(R.id.foot_progress);
			assertEquals(View.VISIBLE, progress.getVisibility());
			await(() -> progress.getVisibility() == View.GONE);
			// A rank list's page is stored under the activity's simple class name plus the contest
			// id, e.g. DayRankActivity301.
			assertTrue(KOKApplication.pageStorage.load(rank.getSimpleName() + "301").contains(played.id));
		}
	}

	@Test
	public void contestSongsAndRules() {
		GameActivity game = openContest(0);
		game.findViewById(R.id.downurlbtn).performClick();
		GameSongActivity songs = Robolectric.buildActivity(GameSongActivity.class, started(GameSongActivity.class)).setup().get();
		loaded(songs.getListView(), 3);

		game.findViewById(R.id.gameRulerBtn).performClick();
		GameRulerActivity rules = Robolectric.buildActivity(GameRulerActivity.class, started(GameRulerActivity.class)).setup().get();
		// The rules page is a WebView pointed at the contest's page under ApiRequests.baseUrl.
		assertEquals(ApiRequests.baseUrl + "web/contest/get?id=301",
				shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
