/*
 * Shows two paged lists of users, the followed ones (request type 0) and the fans (type 1),
 * switched by two radio buttons over one pull-to-refresh list. Each list has its own ListLoadState
 * helper. A fetch passes the load type to the helper, builds the request from its count and page
 * size, and runs it on a ThreadedTask. The callback parses the body into the helper and copies its
 * items into focusList or fansList, then on stop either shows an empty-list hint or hands the list
 * to the adapter. filterFlag decides which list resume, header and footer refreshes reload.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.SongFriendAdapter;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.HideableRelativeLayout;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.ScrollListener;
import unnamed.ThreadedTask;
import unnamed.UserListParser;

public class SongFriendActivity extends ListActivity implements View.OnClickListener, FooterRefreshListener, HeaderRefreshListener {
	private final static String TAG = "SongFriendActivity";

	/**
	 * Static, so one parser is shared by every instance and by both callbacks.
	 */
	static UserListParser parser = new UserListParser();
	SongFriendAdapter adapter;

	private RadioButton myfocus_btn, myfans_btn;
	HideableRelativeLayout mToolbar;
	/**
	 * Holds only the most recent task; each new fetch replaces the reference.
	 */
	private ThreadedTask synHTTP;

	View alert = null;
	TextView alertContent = null;
	View refresh_view = null;
	
	List focusList, fansList;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Page size given to both load helpers.
	 */
	private static final int EACH_FETCH_SFRIEND_COUNT = 50;
	ListLoadState mFriendPullHelper, mFansPullHelper;

	/**
	 * 1 while the followed list is selected, 2 for fans; set by the radio buttons.
	 */
	int filterFlag = 1;
	/**
	 * True until the fans button is first clicked, which starts the first fans load.
	 */
	boolean first = true;
	/**
	 * Each flag is cleared when a response arrives and set in onStop, so the radio buttons show
	 * the empty hint only once a fetch has stopped.
	 */
	boolean fetchFans = false;
	boolean fetchFriends = false;


	/**
	 * Loads a page of fans; loadType 0 comes from header refresh and resume, 1 from footer
	 * refresh.
	 */
	final void fetchFansData(int loadType, boolean isInit) {
		HttpCallback callback = new HttpCallback(this) {

			@Override
			public void onFailed(HttpRequest request, Exception exception) {
				Log.e(TAG, exception.toString());
				super.onFailed(request, exception);

			}

			@Override
			public void onStop(HttpRequest request) {
				fetchFans = true;
				// View changes are posted with runOnUiThread, so they happen on the UI thread
				// whichever thread calls onStop.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (CommonUtils.isCollectionEmpty(fansList)) {
							alert.setVisibility(View.VISIBLE);
							alertContent
									.setText("再唱一首歌，粉你的人就会出现哦!");
							refresh_view.setVisibility(View.GONE);
						} else {
							adapter.setFansData(fansList);
							CommonUtils.restoreListPosition(getListView());
						}
						// Ends the pending load in both branches, empty or not.
						mFansPullHelper.finishPendingLoad();
					}
				});
			}

			@Override
			public void onResponse(HttpRequest request) {
				fetchFans = false;
				Log.d(TAG, request.getBody());
				// The parsed page goes to the helper first; fansList is then taken from the
				// helper's items rather than from this page directly.
				final List items = (List) parser.parser(request.getBody());
				mFansPullHelper.updateItems(items);
				fansList = (List) mFansPullHelper.getItems();
			}

		};

		HttpRequest request = new HttpRequest();
		// The helper gets the load type before its count and page size go into the request; the
		// final 1 selects the fans list.
		mFansPullHelper.onLoadResult(loadType, isInit);
		ApiRequests.loadAttentionList(request, mFansPullHelper.getCount(),
				mFansPullHelper.getPageSize(), 1);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	/**
	 * 获取“我的关注”列表
	 */
	private void fetchFocusData(int loadType, boolean isInit) {
		// 回掉函数处理返回结果
		HttpCallback callback = new HttpCallback(this) {

			@Override
			public void onFailed(HttpRequest request, Exception exception) {
				Log.e(TAG, exception.toString());
				super.onFailed(request, exception);

			}

			@Override
			public void onStop(HttpRequest request) {
				fetchFriends = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == focusList || focusList.isEmpty()) {
							alert.setVisibility(View.VISIBLE);
							alertContent
									.setText("一个人唱歌不够high，关注几个歌友一起唱吧!");
							refresh_view.setVisibility(View.GONE);
						} else {
							adapter.setFocusData(focusList);
							CommonUtils.restoreListPosition(getListView());
							mFriendPullHelper.finishPendingLoad();
						}
					}

				});
			}
			@Override
			public void onResponse(HttpRequest request) {
				fetchFriends = false;
				Log.d(TAG, request.getBody());
				final List items = (List) parser.parser(request.getBody());
				mFriendPullHelper.updateItems(items);
				focusList = (List) mFriendPullHelper.getItems();
			}
		};

		HttpRequest request = new HttpRequest();
		mFriendPullHelper.onLoadResult(loadType, isInit);
		ApiRequests.loadAttentionList(request, mFriendPullHelper.getCount(),
				mFriendPullHelper.getPageSize(), 0 /* 我的关注列表 */);
		synHTTP = new ThreadedTask(request, callback);
		synHTTP.performRequest();
	}

	private void initWidget() {
		alert = findViewById(R.id.alert);
		refresh_view = findViewById(R.id.pull_refresh_view);
		alertContent = (TextView) findViewById(R.id.alert_content);

		mToolbar = (HideableRelativeLayout) findViewById(R.id.toolbar);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mFriendPullHelper = new ListLoadState(mPullToRefreshView,
				EACH_FETCH_SFRIEND_COUNT);
		mFansPullHelper = new ListLoadState(mPullToRefreshView,
				EACH_FETCH_SFRIEND_COUNT);
		mPullToRefreshView.setOnScrollListener(new ScrollListener() {
			@Override
			public void onScrolled(int dy) {
				// Scroll deltas from -20 to 20 leave the toolbar as it is; e.g. dy 25 shows it and
				// dy -25 hides it.
				if (dy > 20) {
					mToolbar.show();
				} else if (dy < -20) {
					mToolbar.hide();
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		myfocus_btn = (RadioButton) findViewById(R.id.myfocus_btn);
		myfans_btn = (RadioButton) findViewById(R.id.myfans_btn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.setVisibility(View.INVISIBLE);
				refresh_view.setVisibility(View.VISIBLE);
				if (view.getId() == R.id.myfocus_btn) {
					filterFlag = 1;
					// The hint appears only if the list is empty and a followed-list fetch has
					// already stopped, so an empty list that is still loading shows nothing.
					if (CommonUtils.isCollectionEmpty(focusList) && fetchFriends) {
						alertContent
								.setText("一个人唱歌不够high，关注几个歌友一起唱吧!");
						alert.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}

					// Pull-down is allowed only while the selected list's helper reports more
					// items.
					if (mFriendPullHelper.hasMoreItems()) {
						mPullToRefreshView.unblockPullDown();
					} else {
						mPullToRefreshView.blockPullDown();
					}

				} else if (view.getId() == R.id.myfans_btn) {
					// 如果第一次初始化我的歌迷，自动获取数据
					if (first) {
						fetchFansData(0, true);
						first = false;
					} else if (CommonUtils.isCollectionEmpty(fansList) && fetchFans) {
						alertContent
								.setText("再唱一首歌，粉你的人就会出现哦！");
						alert.setVisibility(View.VISIBLE);
						refresh_view.setVisibility(View.GONE);
					}
					filterFlag = 2;

					if (mFansPullHelper.hasMoreItems()) {
						mPullToRefreshView.unblockPullDown();
					} else {
						mPullToRefreshView.blockPullDown();
					}
				}
				// The adapter gets the clicked button's id as its filter.
				adapter.setFilter(view.getId());
				CommonUtils.restoreListPosition(getListView());
			}
		};
		myfans_btn.setOnClickListener(clickListener);
		myfocus_btn.setOnClickListener(clickListener);
		// Both lists are still null here; data reaches the adapter later through setFocusData and
		// setFansData.
		adapter = new SongFriendAdapter(this, focusList, fansList);
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_friend_activity);
		initWidget();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (filterFlag == 1) {
			fetchFocusData(1, true);
		} else if (filterFlag == 2) {
			fetchFansData(1, true);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (filterFlag == 1) {
			fetchFocusData(0, true);
		} else if (filterFlag == 2) {
			fetchFansData(0, true);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Each list item is a UserData.
		final UserData entry = (UserData) l.getItemAtPosition(position);
		CommonUtils.openUserProfile(this, entry);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Every resume, including the first after onCreate, reloads the selected list with type 0,
		// which is how the followed list gets its first data.
		if (filterFlag == 1) {
			fetchFocusData(0, true);
		} else if (filterFlag == 2) {
			fetchFansData(0, true);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
