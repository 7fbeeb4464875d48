/*
 * Shows a detail page for either a singer or an album: a header with title, description and cover
 * image, above a paged song list. initWidget reads the type from the intent and shows the name
 * passed in the extras. It then starts one header fetch and the first song-list fetch, each
 * through a ThreadedTask whose callback posts its view updates with runOnUiThread. Pulling the
 * header reloads the list and pulling the footer requests the next page. ListLoadState holds the
 * offset, page size and accumulated items that every song request reads and updates.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.SongListAdapter;
import com.garreno.ntc.parser.AlbumData;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.AlbumDataParser;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.CommonUtils;
import unnamed.SongListParser;
import unnamed.ThreadedTask;

public class AlbumDetailActivity extends ListActivity implements
		FooterRefreshListener, HeaderRefreshListener {

	private static final String TAG = "AlbumDetailActivity";
	/**
	 * Passed to ListLoadState as its page size, so each song request asks for getPageSize() items
	 * starting at getCount().
	 */
	private static final int EACH_FETCH_COUNT = 50;
	/**
	 * Callers pass the ids under these literal key strings, so the string values matter, not the
	 * constant names.
	 */
	public static final String EXTRA_SINGER_ID = "extre_singer";
	public static final String EXTRA_ALBUM_ID = "extre_album";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String SINGER_NAME = "singer_name";
	public static final String ALBUM_NAME = "album_name";

	/**
	 * Values for EXTRA_TYPE. fetchData compares mType with the literals 0 and 1, so these
	 * constants must keep those values.
	 */
	public static final int SINGER_TYPE = 0;
	public static final int ALBUM_TYPE = 1;
	TextView mTitle;
	TextView mDescription;
	RecyclableImageView mCover;
	SingerData singerData;
	private int mType;
	private PullToRefreshView mPullToRefreshView;
	ListLoadState mPullViewHelper;
	private String singerId;
	private String singer_name;
	private String albumId;
	private String album_name;
	SongListAdapter mSongAdapter;
	/**
	 * Holds only the most recently started task. In initWidget the header fetch is assigned first
	 * and is then replaced by the first song-list task.
	 */
	private ThreadedTask synHTTP;
	/**
	 * Static parser instances, shared by every instance of this activity.
	 */
	static SongListParser sSongParser = new SongListParser();
	static AlbumDataParser albumParser = new AlbumDataParser();
	AlbumData albumData;

	/**
	 * The album is parsed in onResponse, but the header is only updated later, from onStop on the
	 * UI thread. If parsing throws, albumData stays null on a first load and the header keeps the
	 * name taken from the intent.
	 */
	private void fetchAlbumDetail(String albumId) {
		HttpCallback callback = new HttpCallback(AlbumDetailActivity.this) {
			@Override
			public void onFailed(HttpRequest request, Exception failedReason) {
				Log.d(TAG, failedReason.toString());
				super.onFailed(request, failedReason);
			}

			@Override
			public void onResponse(HttpRequest request) {
				Log.d(TAG, request.getBody());
				try {
					albumData = albumParser.parseAlbum(request.getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStop(HttpRequest request) {
				AlbumDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (albumData == null) {
							return;
						}
						mDescription.setText(albumData.description);
						mCover.setImageInfo(albumData.picUrl, null);
						mTitle.setText(albumData.name);
					}
				});
			}
		};
		HttpRequest request = new HttpRequest();
		ApiRequests.loadAlbumDetail(request, albumId);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	/**
	 * Action 0 reloads from the start and 1 appends the next page, matching the header and footer
	 * listeners. ListLoadState processes the action before the request is built, so the offset
	 * comes from getCount() after that step.
	 */
	private void fetchData(int action) {
		mPullViewHelper.onLoadResult(action, true);
		HttpRequest request = new HttpRequest();
		if (mType == 0) {
			ApiRequests.loadSongsBySinger(request, singerId,
					mPullViewHelper.getCount(), mPullViewHelper.getPageSize());
		} else if (mType == 1) {
			request.setUrl(ApiRequests.getAlbumSongListUrl(
					mPullViewHelper.getCount(), mPullViewHelper.getPageSize(),
					this.albumId));
		}
		synHTTP = new ThreadedTask(request, mHttpCallback);
		synHTTP.performRequest();
	}

	/**
	 * Unlike the album path, an empty singer description is replaced by a default string. picUrl
	 * is a nested object, so it is null-checked before its url is read.
	 */
	private void fetchSingerDetail(String singerId) {
		HttpCallback callback = new HttpCallback(AlbumDetailActivity.this) {
			@Override
			public void onFailed(HttpRequest request, Exception failedReason) {
				Log.d(TAG, failedReason.toString());
				super.onFailed(request, failedReason);
			}

			@Override
			public void onResponse(HttpRequest request) {
				Log.d(TAG, request.getBody());
				singerData = SingerData.parseDetail(request.getBody());
			}

			@Override
			public void onStop(HttpRequest request) {
				AlbumDetailActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (singerData == null) {
							return;
						}
						mDescription
								.setText(TextUtils
										.isEmpty(singerData.description) ? getString(R.string.default_singer_description)
										: singerData.description);
						if (singerData.picUrl != null) {
							mCover.setImageInfo(singerData.picUrl.url, null);
						}
						mTitle.setText(singerData.name);
					}
				});
			}
		};
		HttpRequest request = new HttpRequest();
		ApiRequests.loadSingerDetail(request, singerId);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	private void initWidget() {
		Intent intent = getIntent();
		// A missing type extra defaults to 0, which is the singer page.
		mType = intent.getIntExtra(EXTRA_TYPE, 0);
		View backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(onClickListener);
		mTitle = (TextView) findViewById(R.id.brand_name);
		mDescription = (TextView) findViewById(R.id.brand_desc);
		mDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

		mCover = (RecyclableImageView) findViewById(R.id.brand_cover);
		if (mType == SINGER_TYPE) {
			singerId = intent.getStringExtra(EXTRA_SINGER_ID);
			singer_name = intent.getStringExtra(SINGER_NAME);
			// The title shows the name from the intent at once; the detail callback overwrites it
			// with the fetched name.
			mTitle.setText(singer_name);
			fetchSingerDetail(singerId);
		} else if (mType == ALBUM_TYPE) {
			albumId = intent.getStringExtra(EXTRA_ALBUM_ID);
			album_name = intent.getStringExtra(ALBUM_NAME);
			mTitle.setText(album_name);
			fetchAlbumDetail(albumId);
		}

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.list_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Must exist before fetchData(0), which calls onLoadResult and reads the offset and page
		// size from it.
		mPullViewHelper = new ListLoadState(mPullToRefreshView,
				EACH_FETCH_COUNT);
		fetchData(0);
		// The adapter starts with no data; mHttpCallback fills it once a page arrives.
		mSongAdapter = new SongListAdapter(this, null, 5, getListView());
		setListAdapter(mSongAdapter);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			}
		}
	};

	/**
	 * One callback shared by every fetchData call. Each page is merged into ListLoadState, and
	 * then the whole accumulated list, not just the new page, is handed to the adapter.
	 */
	private HttpCallback mHttpCallback = new HttpCallback(
			AlbumDetailActivity.this) {
		@Override
		public void onFailed(HttpRequest request, Exception failedReason) {
			// the message may be null, which Log rejects
			Log.e(TAG, String.valueOf(failedReason.getMessage()));
			super.onFailed(request, failedReason);
		}

		@Override
		public void onResponse(HttpRequest request) {
			Log.d(TAG, "url is + " + request.getUrl() + ", tag is "
					+ request.getTag() + ", response is " + request.getBody());
			List items = (List) sSongParser.parser(request.getBody());
			mPullViewHelper.updateItems(items);
			AlbumDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSongAdapter.setData((List) mPullViewHelper.getItems());
					// Re-applies the list position after setData, so the visible rows stay in
					// place instead of jumping back to the top.
					CommonUtils.restoreListPosition(getListView());
				}
			});
		}

		@Override
		public void onStop(HttpRequest request) {
			AlbumDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread after the request has stopped, closing the load begun
					// by onLoadResult in fetchData.
					mPullViewHelper.finishPendingLoad();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_page);
		initWidget();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pull appends the next page (action 1).
		fetchData(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Header pull reloads from the start (action 0).
		fetchData(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets a static field shared by all SongListItemView instances whenever this page leaves
		// the foreground.
		SongListItemView.downloadingSongId = "";
	}
}
