/*
 * Lists contests in pages of 20 with pull-to-refresh. The saved list appears at once, and the
 * first page is then fetched behind a non-cancelable progress dialog. Header pulls call
 * fetchData(0) and footer pulls call fetchData(1); each call updates the ListLoadState, requests
 * the page it describes and runs a ThreadedTask whose callback feeds the parsed page to the load
 * state. onStop dismisses the dialog, then on the UI thread loads the load state's items, or the
 * saved list if there are none, into mDataList and the adapter. Tapping a row opens the contest
 * screen with that contest as a Parcelable extra.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garreno.ntc.kok.adapter.GameSetAdapter;
import com.garreno.ntc.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.MatchListParser;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

public class GameSetActivity extends Activity implements FooterRefreshListener, HeaderRefreshListener{
    private static final int EACH_FETCH_COUNT = 20;

    static final MatchListParser parser = new MatchListParser();
    /**
     * Storage key for the saved first page; its exact text, including the ';', must match for
     * lists saved earlier to load.
     */
    private static final String TAG = "GameSetActivity;";
    ProgressDialog mGameProgressDlg;

    private PullToRefreshView mGameSetPullToRefreshView;
    ListLoadState mGameSetPullViewHelper;
	private ThreadedTask synHTTP;
	GameSetAdapter mAdapter;
    /**
     * Rows the adapter shows; the click listener reads it to find the tapped contest.
     */
    List mDataList;
    private ListView mList;
    
    public void initViews() {
        mGameSetPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // set refresh header listener
        mGameSetPullToRefreshView.setOnHeaderRefreshListener(this);
        // set load more listener
        mGameSetPullToRefreshView.setOnFooterRefreshListener(this);
        
        mGameSetPullViewHelper = new ListLoadState(mGameSetPullToRefreshView,EACH_FETCH_COUNT);
    	
        mList =(ListView) findViewById(R.id.list);
        // The saved list fills the adapter before the first request answers.
        mDataList = (List) parser.parser(KOKApplication.pageStorage.load(TAG));
        mAdapter  = new GameSetAdapter(this);
        mAdapter.setData(mDataList,mGameSetPullViewHelper.hasMoreItems());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions within the current list open a contest; taps beyond it do
				// nothing.
				if (mDataList != null && position < mDataList.size()) {
					Intent intent = new Intent(GameSetActivity.this,
							GameActivity.class);
					intent.putExtra(GameActivity.EXTRA_TYPE_FROM,GameActivity.TYPE_FROM_GAMESET);
					intent.putExtra(GameActivity.GAMEDATA, (Parcelable) mDataList.get(position));
					startActivity(intent);
				}
			}
		});
        
    	// The dialog is not cancelable, so it stays until onStop dismisses it.
    	if (mGameProgressDlg == null) {
    		mGameProgressDlg = new ProgressDialog(GameSetActivity.this);
    		mGameProgressDlg.setCancelable(false);
    		mGameProgressDlg
    				.setTitle("\u8bf7\u7b49\u5f85");
    		mGameProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
    		mGameProgressDlg.setMessage("\u6b63\u5728\u5237\u65b0\u6bd4\u8d5b\u5217\u8868");
    		mGameProgressDlg.show();
    	}
    	
    	fetchData(0,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_set);
        initViews();
    }

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        fetchData(1,true);	   
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
        fetchData(0,true);
	}
	
    // typeFetch: 0 refreshes from the top, 1 loads the next page
    private void fetchData(int typeFetch,boolean notify) {
    	// Tells onResponse whether this body may replace the saved list.
    	final boolean fromTop = typeFetch == 0;
    	RequestCallback callback=new RequestCallback(this){
			@Override
			public void onFailed(HttpRequest request, Exception e) {
				super.onFailed(request, e);
			}

			@Override
			public void onResponse(HttpRequest request) {
				List mDataList = new ArrayList();
				mDataList= (List) parser.parser(request.getBody());
				// The raw body is saved only for a refresh from the top whose body parses into a
				// list, and only when the load state holds items after taking this page.
				mGameSetPullViewHelper.updateItems(mDataList);
				if(fromTop && mDataList != null && mGameSetPullViewHelper.getItems() !=null){
					KOKApplication.pageStorage.save(TAG, request.getBody());
				}
			}

			@Override
			public void onStop(HttpRequest request) {
				// Dismissed before the UI update is posted; later fetches find the field null and
				// skip this.
				if (mGameProgressDlg != null) {
					mGameProgressDlg.dismiss();
					mGameProgressDlg = null;
				}
	         	runOnUiThread(new Runnable() {		
	    			@Override
	    			public void run() {
	    				// The shared field is replaced on the UI thread, so the click listener
	    				// reads the same list the adapter shows.
	    				mDataList = (List)mGameSetPullViewHelper.getItems();
	    				if(mDataList==null){
	    	    			mDataList = (List) parser.parser(KOKApplication.pageStorage.load(TAG));
	    	    		}
	    				mAdapter.setData(mDataList,mGameSetPullViewHelper.hasMoreItems());
	    				mAdapter.notifyDataSetChanged();
	    				mGameSetPullViewHelper.finishPendingLoad();
	    			}
	    		});
			}
    	};
    	
        HttpRequest http = new HttpRequest();
		// The load kind is given to the state first; the offset and page size for the request are
		// read after that call.
		mGameSetPullViewHelper.onLoadResult(typeFetch,notify);
		ApiRequests.loadContestList(http,mGameSetPullViewHelper.getCount(),mGameSetPullViewHelper.getPageSize());
		synHTTP = new ThreadedTask(http,callback);
		synHTTP.performRequest();
        
    }
}
