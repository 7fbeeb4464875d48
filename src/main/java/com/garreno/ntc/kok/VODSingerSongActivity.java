/*
 * Lists the songs of one singer passed in as a SingerData extra, with a header showing the
 * singer's name and picture. Songs load in pages of 50 by singer id and a running offset, through
 * a ThreadedTask and a shared callback. Each request carries an HttpTag holding its request kind
 * and whether a header or footer refresh triggered it. The callback uses the tag to decide how to
 * parse the response and which refresh indicator to stop. The offset grows by the number of songs
 * parsed, and a header refresh resets it to 0.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.VODAdapter;
import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.SongListParser;
import unnamed.ThreadedTask;

// 歌手点歌
public class VODSingerSongActivity extends ListActivity implements
		View.OnClickListener, HeaderRefreshListener, FooterRefreshListener {

	private static final String TAG = "VODSingerSongActivity";

	private SingerData mSingerData;// 歌手信息
	private TextView mTitle;
	private RecyclableImageView mSingerIconView;// 歌手头像
	private TextView mSingerHotScoreView;// 歌手热度
	private TextView mSingerNameView; // 歌手名字
	private List mSongList;
	private VODAdapter mSongAdapter;// 当前歌单适配器
	PullToRefreshView mPullView;// 拉到刷新控件
	static SongListParser sSongParser = new SongListParser(); // 歌曲解析器
	ListLoadState mPullViewHelper;
	/**
	 * Grows by each page's parsed size. For example, a first page of 50 songs makes the next
	 * footer request start at offset 50.
	 */
	int mFetchSongOffset = 0;// 歌手歌拉取区间
	private static final int EACH_FETCH_COUNT = 50; // 请求50首歌
	private static final int HTTP_TAG_GETSINGERSONG = 0;// 请求
	/**
	 * Attached to every request this activity sends, so the callback can cast getTag() to it
	 * without a type check.
	 */
	static class HttpTag {
		/**
		 * These values are also passed to ListLoadState.onLoadResult as the refresh type.
		 */
		public static final int TRIGGER_HEAHER = 0; 
		public static final int TRIGGER_FOOTER = 1;	
		int tag;
		int refreshType;
		final VODSingerSongActivity activity;

		HttpTag(VODSingerSongActivity activity) {
			this.activity = activity;
		}
	}

	// 获取传入的参数
	private boolean initWidget() {
		Intent intent = getIntent();
		mSingerData = intent.getParcelableExtra("extra_singerdata");
		// Without singer data there is nothing to request, so initWidget returns false and
		// onCreate finishes the activity.
		if (mSingerData == null) {
			Log.e(TAG, "歌手信息获取失败");
			return false;
		}
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(mSingerData.name);

		findViewById(R.id.btn_back).setOnClickListener(this);
		mSingerIconView = (RecyclableImageView) findViewById(R.id.iv_usericon);
		mSingerIconView.setDefaultBitmap(KOKApplication.imageStorage.defaultBitmap);
		// The picture is requested only when a non-empty URL is present; otherwise the default
		// bitmap set above stays.
		if (mSingerData.picUrl != null
				&& !TextUtils.isEmpty(mSingerData.picUrl.url)) {
			Bundle para = new Bundle();
			para.putInt("_kok_exp_width_",
					KOKApplication.DefaultUserIconWidth);
			para.putBoolean("_round_bitmap_", true);
			mSingerIconView.setImageInfo(mSingerData.picUrl.url, para);
		}
		mSingerNameView = (TextView) findViewById(R.id.tv_name);
		mSingerNameView.setText(mSingerData.name);
		mSingerHotScoreView = (TextView) findViewById(R.id.tv_distance);
		mPullView = (PullToRefreshView) findViewById(R.id.pull_profiles);
		mPullView.setOnFooterRefreshListener(this);
		mPullView.setOnHeaderRefreshListener(this);
		// The first load is still started below as a header-type fetch.
		mPullView.blockPullDown();
		mPullViewHelper = new ListLoadState(mPullView, EACH_FETCH_COUNT);

		mSongAdapter = new VODAdapter(this, 0, null, getListView());
		setListAdapter(mSongAdapter);
		fetchSongBySingerId(HttpTag.TRIGGER_HEAHER);
		return true;
	}

	private void fetchSongBySingerId(final int refresh) {
		mPullViewHelper.onLoadResult(refresh, true);
		HttpRequest request = new HttpRequest();
		HttpTag tag = new HttpTag(this);
		tag.tag = HTTP_TAG_GETSINGERSONG;
		tag.refreshType = refresh;
		request.setTag(tag);
		// The request pages by mFetchSongOffset and the fixed count, not by ListLoadState's count.
		ApiRequests.loadSongsBySinger(request, mSingerData.id,mFetchSongOffset, EACH_FETCH_COUNT);
		ThreadedTask synHTTP = new ThreadedTask(request, mHttpCallback);
		synHTTP.performRequest();
	}

	// 更新UI
	final void updateUI() {
		// The adapter is made in initWidget, so this branch only rebuilds it if it has been
		// cleared.
		if (mSongAdapter == null) {
			mSongAdapter = new VODAdapter(VODSingerSongActivity.this, 0, null,
					getListView());
			setListAdapter(mSongAdapter);
		}
		mSongAdapter.setData((List) mPullViewHelper.getItems());
		CommonUtils.restoreListPosition(getListView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_singer_song);
		if (!initWidget()) {
			finish();
		}
	}

	HttpCallback mHttpCallback = new HttpCallback(this) {
		@Override
		public void onResponse(HttpRequest request) {
			HttpTag tag = (HttpTag) request.getTag();
			if (tag.tag == HTTP_TAG_GETSINGERSONG) {
				List result = (List) sSongParser.parser(request.getBody());
				// A null parse result counts as 0 songs, so the offset stays put and the same
				// range is asked for next time.
				int c = result == null ? 0:result.size();
				// The offset is updated on the callback's thread before the UI refresh is posted.
				mFetchSongOffset += c;
				mPullViewHelper.updateItems(result);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateUI();
					}
				});
			}
		}

		@Override
		public void onFailed(HttpRequest request, Exception ex) {
			Log.d(TAG, ex.toString());
			super.onFailed(request,ex);
		}
		@Override
		public void onStop(HttpRequest request){
			runOnUiThread(new Runnable() {
				public void run(){
					// The tag's refreshType decides which of the two indicators is released.
					HttpTag tag = (HttpTag) request.getTag();
					if (HttpTag.TRIGGER_FOOTER == tag.refreshType) {
						mPullView.onFooterRefreshComplete();
					}
					if (tag.refreshType == HttpTag.TRIGGER_HEAHER) {
						mPullView.onHeaderRefreshComplete();
					}
				}
			});
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		fetchSongBySingerId(HttpTag.TRIGGER_FOOTER);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before fetching, so a header refresh always reloads from the first song.
		mFetchSongOffset = 0;
		fetchSongBySingerId(HttpTag.TRIGGER_HEAHER);
	}

	@Override
	protected void onResume() {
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
		// Clears the shared downloading-song id whenever this screen stops.
		SongListItemView.downloadingSongId = "";
	}
}
