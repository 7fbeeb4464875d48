/*
 * Shows the total ranking for one contest, whose id comes from the gameid extra, as a paged list:
 * header refresh loads the first page and footer refresh the next. On start, the last cached first
 * page for that contest is shown at once and a fresh first page is requested. Each fetch builds
 * its own callback, which parses the reply into ListLoadState and caches first-page bodies under
 * TAG plus the game id. When the request stops, the callback pushes the items to the adapter on
 * the main thread, falling back to the cache when nothing is loaded. Tapping a record opens the
 * player with it.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garreno.ntc.kok.adapter.OverallRankAdapter;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.RecordListParser;
import unnamed.ThreadedTask;

public class OverallRankActivity extends ListActivity implements FooterRefreshListener,HeaderRefreshListener {

	/**
	 * Page size for each ranking request and for the adapter.
	 */
	private static final int EACH_FETCH_COUNT = 50;
	static String TAG = "OverallRankActivity";
	/**
	 * Shared parser used for both live replies and cached bodies.
	 */
	static final RecordListParser parser = new RecordListParser();
	
	
	private PullToRefreshView  		mPullToRefreshView ;
	private ListView 				mOverallRankListView;
	ListLoadState 					mOverallRankPullHelper;
	OverallRankAdapter				adapter;
			
	private boolean		firstPullUp	= true;
	private View		bottomView;
	private ThreadedTask httpTask;
	String gameId;		
   
 
	
	 
	
	/**
	 * Requests one page of the total ranking. loadMode 0 is a first-page load and 1 a footer load,
	 * and showProgress is passed to the helper's onLoadResult. A new callback is built on each
	 * call so it can see loadMode, and the latest task is kept in httpTask.
	 */
	private void fetchData(final int loadMode,final boolean showProgress)
	{		

		HttpCallback callback = new HttpCallback(this){
			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				super.onFailed(request, e);
			}
			
		@Override
		public void onResponse(HttpRequest request) {			
			List<RecordData> arrays = (List<RecordData>) parser.parser(request.getBody());
			mOverallRankPullHelper.updateItems(arrays);
			// The raw body of a first page is cached, so a footer load never replaces it.
			if(loadMode == 0 && mOverallRankPullHelper.getItems() !=null){
				KOKApplication.pageStorage.save(TAG+gameId, request.getBody());
			}
		}
		
		@Override
		public void onStop(HttpRequest request) {			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When no items are loaded, as after a failed first request, the cached page
					// for this game is parsed and shown instead.
					List<RecordData> list1 = (List<RecordData>) mOverallRankPullHelper.getItems();
					if(list1 == null){
						list1 = (List<RecordData>) parser.parser(KOKApplication.pageStorage.load(TAG+gameId));
					}
					
					adapter.setData(list1, mOverallRankPullHelper.hasMoreItems());
					adapter.notifyDataSetChanged();
					mOverallRankPullHelper.finishPendingLoad();
				}
			});	
			
		}
	};
	
		
	HttpRequest request = new HttpRequest();		
	mOverallRankPullHelper.onLoadResult(loadMode, showProgress);
	ApiRequests.loadContestTotalRank(request,gameId, mOverallRankPullHelper.getCount(), mOverallRankPullHelper.getPageSize());
	httpTask = new ThreadedTask(request,callback);
	httpTask.performRequest();
	}
	
	private void initWidget(){		
			gameId = getIntent().getStringExtra("gameid");		
		bottomView = getLayoutInflater().inflate(R.layout.msg_loading, null);
		mOverallRankListView = getListView();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mOverallRankPullHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_COUNT);
		// The cached ranking from an earlier visit is shown before the network reply arrives.
		List<RecordData> list1 =  (List<RecordData>) parser.parser(KOKApplication.pageStorage.load(TAG+gameId));
		adapter = new OverallRankAdapter(this, EACH_FETCH_COUNT);
		adapter.setData(list1, mOverallRankPullHelper.hasMoreItems());
		setListAdapter(adapter);
		fetchData(0, true);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overall_ranking);
		initWidget();	
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		fetchData(1, true);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		fetchData(0, true);
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// REORDER_TO_FRONT brings an existing player activity forward instead of stacking a new
		// one.
		Intent intent = new Intent(this, PlaySongActivity15.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
		RecordData item = (RecordData) adapter.getItem(position);
		// Only a non-null record is flagged with chk and passed as current_record; otherwise
		// nothing is started.
		if (item != null) {
			item.chk = 1;		
			intent.putExtra("current_record", item);
			startActivity(intent);
		}	
		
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
}
