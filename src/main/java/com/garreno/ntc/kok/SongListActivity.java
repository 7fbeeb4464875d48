/*
 * Shows a paged song list of the new, top-100 or hot type over HTTP, with pull-down to reload and
 * pull-up to load more. onCreate inflates the layout, then initWidget reads the type from the
 * intent and finishes the activity if it is missing. fetchData picks a URL for the type, using the
 * ListLoadState's count and page size, and runs it on a ThreadedTask. The shared callback parses
 * the body and hands the songs to ListLoadState.updateItems. It then copies the load state's items
 * into the adapter on the UI thread. Its onStop ends the pending load indicator on the UI thread.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.SongListAdapter;
import com.garreno.ntc.parser.AlbumData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.SongListParser;
import unnamed.ThreadedTask;

public class SongListActivity extends ListActivity implements
		HeaderRefreshListener, FooterRefreshListener {
	/**
	 * Used as the getIntExtra default, so a launch without EXTRA_SONG_TYPE can be detected and
	 * rejected.
	 */
	public static final int SONG_TYPE_UNKNOWN = -1;
	public static final int SONG_TYPE_NEW =0;// 最新歌曲
	public static final int SONG_TYPE_TOP100 = 1;
	public static final int SONG_TYPE_HOT =2;// 热门点歌
	public static final int SONG_TYPE_VOD =3; //点歌台
	public static final int SONG_TYPE_GAME =4; //游戏中心
	public static final int SONG_TYPE_ALBUM =5; //专辑
	public static final int SONG_TYPE_SEARCH =6; //歌曲搜索
	public static final int SONG_TYPE_SINGER =7; //歌手点歌
	public static final String EXTRA_ALBUM = "extra_album";// 专辑信息
	public static final String EXTRA_SONG_TYPE = "extra_song_type"; // 歌单类型

	private static final String TAG = "SongListActivity";

	/**
	 * Page size handed to ListLoadState; fetchData reads it back through getPageSize when building
	 * each URL.
	 */
	private static final int EACH_FETCH_COUNT = 50; // 请求50首歌

	private View headView;
	private AlbumData albumData;
	private int mSongType; // 歌曲列表类型
	ListLoadState mPullViewHelper;
	SongListAdapter mSongAdapter;// 当前歌单适配器
	private TextView mTitle;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Static, so one parser instance is shared by every instance of this activity.
	 */
	static SongListParser sSongParser= new SongListParser(); 
	private ThreadedTask synHTTP;
	
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Both UI-touching steps go through runOnUiThread, so they run on the UI thread whichever
	 * thread delivers the callback.
	 */
	private HttpCallback mHttpCallback = new HttpCallback(this) {
		@Override
		public void onResponse(HttpRequest request) {
			Log.d(TAG, "url is + " + request.getUrl() + ", tag is "
					+ request.getTag() + ", response is " + request.getBody());
			List songs = (List) sSongParser.parser(request.getBody());
			mPullViewHelper.updateItems(songs);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The adapter takes the list held by mPullViewHelper after updateItems, not
					// the raw parsed page.
					mSongAdapter.setData((List) mPullViewHelper
							.getItems());
					CommonUtils.restoreListPosition(getListView());
				}
			});
		}

		@Override
		public void onFailed(HttpRequest request, Exception ex) {
			Log.e(TAG, String.valueOf(ex.getMessage()));
			super.onFailed(request,ex);
		}
		@Override
		public void onStop(HttpRequest request){
			// Runs for each finished request, so the header or footer indicator started in
			// fetchData is released.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPullViewHelper.finishPendingLoad();				
				}
			});
		}

	};

	//请求数据
	private void fetchData(int refreshType){
		// refreshType is 0 for a pull-down or the first load and 1 for a pull-up, as passed by
		// onHeaderRefresh and onFooterRefresh.
		mPullViewHelper.onLoadResult(refreshType, true);
			HttpRequest request = new HttpRequest();
			// Only the three list types shown in the title get a URL here; every URL takes the
			// load state's current count and page size.
			if (mSongType == SONG_TYPE_NEW) { // 最新歌曲
				request.setUrl(ApiRequests.getNewSongUrl(
						mPullViewHelper.getCount(),	mPullViewHelper.getPageSize()));
			}else if (mSongType == SONG_TYPE_TOP100) {
				request.setUrl(ApiRequests.getMoneyboxSongUrl(mPullViewHelper.getCount(),
						mPullViewHelper.getPageSize()));
			} else if (mSongType == SONG_TYPE_HOT) {// 最火爆歌曲
				request.setUrl(ApiRequests.getHotSongUrl(mPullViewHelper.getCount(),
						mPullViewHelper.getPageSize()));
			}
			// A new task is made for each fetch, and the field keeps only the most recent one.
			synHTTP = new ThreadedTask(request, mHttpCallback);
			synHTTP.performRequest();
	}
	
	// 获取传入的参数
	private boolean initWidget() {
		Intent intent = getIntent();
		albumData = intent.getParcelableExtra(EXTRA_ALBUM);
		mSongType = intent.getIntExtra(EXTRA_SONG_TYPE, SONG_TYPE_UNKNOWN);
		// A missing or unknown-valued extra makes initWidget return false, and onCreate then
		// finishes the activity.
		if (mSongType == SONG_TYPE_UNKNOWN) {
			DebugLog.error("未获取到歌曲列表");
			return false;
		}
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		mTitle = (TextView) findViewById(R.id.tv_title);
		updateTitle();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Must exist before fetchData below, which calls into it immediately.
		mPullViewHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_COUNT);
		fetchData(0); // 解析参数后马上刷新歌曲
		// The adapter starts with no data and is filled by the response callback.
		mSongAdapter = new SongListAdapter(this, null, mSongType, getListView());
		setListAdapter(mSongAdapter);
		return true;

	}

	// 根据不同的歌曲列表更新标题
	private void updateTitle() {
		// Types other than these three leave the title text from the layout.
		switch (mSongType) {
		case SONG_TYPE_NEW:
			mTitle.setText(R.string.create_song);
			break;
		case SONG_TYPE_TOP100:
			mTitle.setText(R.string.top100_song);
			break;
		case SONG_TYPE_HOT:
			mTitle.setText(R.string.hot_song);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);
		if (!initWidget()) {
			finish();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		fetchData(1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		fetchData(0);
	}

	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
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
