/*
 * Shows a paged ranking list for one contest, first from the saved body and then from the network.
 * initWidget builds a ListLoadState over the pull-to-refresh view, fills the adapter from storage
 * and starts fetchData(0). Header pulls call fetchData(0) and footer pulls call fetchData(1). Each
 * call tells the load state which kind of load starts, builds the request from its count and page
 * size, and runs it on a ThreadedTask. That task's callback hands the parsed page to the load
 * state and redraws the adapter on the UI thread. Tapping a row opens the playback screen for that
 * record.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.garreno.ntc.kok.adapter.DayRankAdapter;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.DebugLog;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.RecordListParser;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

/**
 * Day-rank list for one contest, reached through the GAMEID extra. The last first-page body is kept
 * in pageStorage under TAG+gameId, so each game has its own saved list to show before the network
 * answers.
 */
public class DayRankActivity extends ListActivity implements FooterRefreshListener, HeaderRefreshListener {

    /**
     * Shared by all instances; the same parser reads network bodies and saved bodies alike.
     */
    static final RecordListParser parser = new RecordListParser();
    /**
     * Page size given to both the load state and the adapter, so both work with 50 records per
     * page.
     */
    private static final int EACH_FETCH_DAYRANK_COUNT = 50;
    ListLoadState mDayRankPullHelper;
    static String TAG = "DayRankActivity";
    
	DayRankAdapter adapter;
    String gameId;
    /**
     * Items on screen: set from storage at start, replaced in onResponse by the load state's
     * items, and read by row clicks to pick the tapped record.
     */
    List recordList = null;
    /**
     * Holds the most recently started request task; each fetch replaces it.
     */
    private ThreadedTask synHTTP;

    // typeFetch: 0 refreshes from the top, 1 loads the next page
    private void fetchData(final int typeFetch,boolean notify) {
    	// The callback captures typeFetch so onResponse can tell a refresh from the top from a
    	// next-page load.
    	RequestCallback callback=new RequestCallback(this){

			@Override
			public void onFailed(HttpRequest request, Exception e) {
				DebugLog.error(e.toString());
				super.onFailed(request, e);
			}

			@Override
			public void onResponse(HttpRequest request) {
				// The parsed page goes to mDayRankPullHelper, and the field takes back whatever
				// item list it then holds. The raw body of a first page is saved only when that
				// list is non-null.
				List recordList  = (List) parser.parser(request.getBody());
				mDayRankPullHelper.updateItems(recordList);
				
				DayRankActivity.this.recordList = (List)mDayRankPullHelper.getItems();
				if(DayRankActivity.this.recordList !=null && typeFetch == 0){
					KOKApplication.pageStorage.save(TAG+gameId, request.getBody());
				}
			}

			@Override
			public void onStop(HttpRequest request) {
	        	// When no item list exists after the request, the saved body for this game is
	        	// parsed again so the list can still be filled.
	        	if(recordList==null){
	        		recordList  = (List) parser.parser(KOKApplication.pageStorage.load(TAG+gameId));
	        	}
	        	
	         	// Adapter updates and finishPendingLoad are posted with runOnUiThread, so they run
	         	// on the UI thread whichever thread calls onStop.
	         	runOnUiThread(new Runnable() {					
	    			@Override
	    			public void run() {
	    				adapter.setData(recordList,mDayRankPullHelper.hasMoreItems());
	    				adapter.notifyDataSetChanged();
	    				mDayRankPullHelper.finishPendingLoad();
	    			}
	    		});
        	}
    	};
    	
        HttpRequest http = new HttpRequest();
		// The load kind is given to the state first; the offset and page size passed on the next
		// line are read after that call.
		mDayRankPullHelper.onLoadResult(typeFetch,notify);
		ApiRequests.loadContestTodayRank(http,gameId,mDayRankPullHelper.getCount(),mDayRankPullHelper.getPageSize());
		synHTTP = new ThreadedTask(http,callback);
		synHTTP.performRequest();
        
    }

    private ListView mDayRankListView;
    private PullToRefreshView mPullToRefreshView;
    
    private void initWidget() {
        final Intent intent = getIntent();
		// gameId keys both the request and the storage entry TAG+gameId; a missing extra gives the
		// key "DayRankActivitynull".
		gameId = intent.getStringExtra(GameActivity.GAMEID);
		
		bottomView = getLayoutInflater().inflate(R.layout.divider_view, null);

		mDayRankListView = getListView();
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_day_rank_view);
        // set refresh header listener
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// set load more listener
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mDayRankPullHelper = new ListLoadState(mPullToRefreshView,EACH_FETCH_DAYRANK_COUNT);
		
        // The saved list for this game fills the adapter before the first request answers.
        recordList = (List) parser.parser(KOKApplication.pageStorage.load(TAG+gameId));
        adapter	= new DayRankAdapter(DayRankActivity.this,EACH_FETCH_DAYRANK_COUNT);
        adapter.setData(recordList,mDayRankPullHelper.hasMoreItems());
	    setListAdapter(adapter);
        // The first load is a refresh from the top, so its body replaces the saved entry once it
        // yields a list.
        fetchData(0,true);
     }
    
    private View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_rank);
        initWidget();
    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        fetchData(1,true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
        fetchData(0,true);	   
	}
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(this, PlaySongActivity15.class);
        // REORDER_TO_FRONT brings an existing playback screen forward instead of starting another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Only positions inside the current list open a record; taps beyond it do nothing.
        if (recordList != null && recordList.size() > position) {
        	RecordData record = (RecordData) recordList.get(position);
            // record and recordList.get(position) are the same object, so the chk value of 1
            // travels in the Parcelable extra.
            record.chk = 1;
            intent.putExtra("current_record", (Parcelable) recordList.get(position));
            startActivity(intent);
        }
    }
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Pause and resume are reported to the analytics agent in matching pairs.
    	MobclickAgent.onPause(this);
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
