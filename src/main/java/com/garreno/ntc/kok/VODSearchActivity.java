/*
 * Searches songs and singers by keyword and shows both in one list. A search starts from the
 * search button or the keyboard's search action. It takes the trimmed keyword, hides the keyboard,
 * records the keyword as the newest and requests one page of results. The reply is split into
 * songs and singers on the callback thread. On the UI thread it is applied only if its keyword is
 * still the newest. updateUI rebuilds the singer rows in the list header and gives the songs to
 * the VODAdapter. onStop clears the shared downloading marker.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.VODAdapter;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.SongSingerInfo;
import unnamed.SongSingerListParser;
import unnamed.ThreadedTask;

// 搜索歌曲和歌手
/**
 * Searches songs and singers (api/search/searchss). Matching singers are listed above the songs
 * and open VODSingerSongActivity; song rows download and sing as in every other song list.
 */
public class VODSearchActivity extends ListActivity implements View.OnClickListener {

	private static final String TAG = "VODSearchActivity";
	/**
	 * One page of 50 results from offset 0; no later pages are requested.
	 */
	private static final int EACH_FETCH_COUNT = 50;

	/**
	 * Static, so one parser is shared by every instance and runs on the callback thread.
	 */
	static SongSingerListParser sSearchParser = new SongSingerListParser();

	private EditText mSearchEdit;
	/** Header of the list holding one row per matching singer. */
	private LinearLayout mSingerLayout;
	private VODAdapter mSongAdapter;
	/** The keyword of the newest search; replies to older ones are dropped. */
	private String mKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vod_search_activity);
		findViewById(R.id.vodtab_back_btn).setOnClickListener(this);
		findViewById(R.id.search_song_btn).setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				// Other editor actions return false, so the editor keeps its default handling for
				// them.
				return false;
			}
		});
		// Made in code and vertical, so the singer rows stack above the songs.
		mSingerLayout = new LinearLayout(this);
		mSingerLayout.setOrientation(LinearLayout.VERTICAL);
		// The header goes in before the adapter is set.
		getListView().addHeaderView(mSingerLayout, null, false);
		// Starts with no data; updateUI fills it once a search reply arrives.
		mSongAdapter = new VODAdapter(this, VODAdapter.FROM_TYPE_SEARCH, null, getListView());
		setListAdapter(mSongAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vodtab_back_btn:
			finish();
			break;
		case R.id.search_song_btn:
			search();
			break;
		}
	}

	final void search() {
		final String keyword = mSearchEdit.getText().toString().trim();
		// Whitespace-only input trims to empty and sends nothing, and mKeyword is left as it was.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		MobclickAgent.onEvent(this, "k_vod_search_go");
		// Set before the request is sent. If "a" is searched and then "ab", a late reply for "a"
		// fails the check against "ab" and is dropped.
		mKeyword = keyword;
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
		HttpRequest request = new HttpRequest();
		ApiRequests.searchSongs(request, keyword, 0, EACH_FETCH_COUNT);
		new ThreadedTask(request, new HttpCallback(this) {
			@Override
			public void onResponse(HttpRequest request) {
				List result = (List) sSearchParser.parser(request.getBody());
				// A result with a song is a song row; one with only a singer is a singer row.
				final List songs = new ArrayList();
				final List singers = new ArrayList();
				// A null result leaves both lists empty, which clears the old singers and songs.
				// Entries with neither a song nor a singer are skipped.
				for (int i = 0; result != null && i < result.size(); i++) {
					SongSingerInfo info = (SongSingerInfo) result.get(i);
					if (info.song != null) {
						songs.add(info.song);
					} else if (info.singer != null) {
						singers.add(info.singer);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This check runs on the UI thread, where mKeyword is written, so the
						// comparison sees the newest search.
						if (keyword.equals(mKeyword)) {
							updateUI(keyword, songs, singers);
						}
					}
				});
			}
		}).performRequest();
	}

	final void updateUI(String keyword, List songs, List singers) {
		// Clearing first keeps singers from an earlier search from staying in the header.
		mSingerLayout.removeAllViews();
		for (int i = 0; i < singers.size(); i++) {
			final SingerData singer = (SingerData) singers.get(i);
			View row = View.inflate(this, R.layout.search_singer_item, null);
			((TextView) row.findViewById(R.id.singer_name)).setText(singer.name);
			RecyclableImageView icon = (RecyclableImageView) row.findViewById(R.id.singer_icon);
			// The default bitmap is set first, so a singer without a picture url still shows an
			// icon.
			icon.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
			if (singer.picUrl != null && !TextUtils.isEmpty(singer.picUrl.url)) {
				Bundle para = new Bundle();
				// The same hints as used for user icons: width DefaultUserIconWidth and a round
				// bitmap.
				para.putInt("_kok_exp_width_", KOKApplication.DefaultUserIconWidth);
				para.putBoolean("_round_bitmap_", true);
				icon.setImageInfo(singer.picUrl.url, para);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(VODSearchActivity.this, VODSingerSongActivity.class);
					// Passing the singer whole as an extra requires SingerData to be Parcelable or
					// Serializable.
					intent.putExtra("extra_singerdata", singer);
					startActivity(intent);
				}
			});
			mSingerLayout.addView(row);
		}
		// With a keyword set, an empty song list shows the adapter's "nothing found" row.
		mSongAdapter.setFilter(keyword);
		// The songs replace the adapter's data, and the notify call redraws the list.
		mSongAdapter.setData(songs);
		mSongAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Pairs with onPause so the analytics session follows this screen.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the shared download marker, as the other song list screens do.
		SongListItemView.downloadingSongId = "";
	}
}
