/*
 * Builds the finder page. Each tappable row gets one click handler. The four network rows and the
 * search row all go through openSearchList, which takes a short key or null, logs an event and
 * starts the list screen. The nearby row opens its own screen. On creation one background request
 * loads the first page of hot users. The shared static parser reads the reply off the UI thread. A
 * RecommendAdapter is then set on the grid on the UI thread, and a tap on a grid cell opens that
 * user's profile.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garreno.ntc.kok.adapter.RecommendAdapter;
import com.garreno.ntc.parser.UserData;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ThreadedTask;
import unnamed.UserListParser;

/**
 * MainActivity's finder page: search by keyword, find the friends of a bound network (both in
 * SearchFriendListActivity, the network as "extra_search_type"), the users nearby
 * (NearbyUserActivity), and a grid of recommended singers from api/user/hot.
 */
public class SearchFriendActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SearchFriendActivity";

    /**
     * Page size for the hot-user request, which always starts at offset 0.
     */
    private static final int RECOMMEND_USER_COUNT = 20;

    /**
     * Static, so one parser serves every instance of this screen; it runs on the callback thread.
     */
    static UserListParser sUserParser = new UserListParser();

    private GridView mRecommendGrid;

    private RecommendAdapter mRecommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_activity);
        findViewById(R.id.search_layout).setOnClickListener(this);
        findViewById(R.id.renrenLinear).setOnClickListener(this);
        findViewById(R.id.sinaLinear).setOnClickListener(this);
        findViewById(R.id.qqzoneLinear).setOnClickListener(this);
        findViewById(R.id.neteaseLinear).setOnClickListener(this);
        findViewById(R.id.nearbyLinear).setOnClickListener(this);
        mRecommendGrid = (GridView) findViewById(R.id.recommendGrid);
        // The grid has no cells until the adapter is set in fetchRecommendUsers, so
        // mRecommendAdapter is set by the time a cell can be tapped.
        mRecommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                CommonUtils.openUserProfile(SearchFriendActivity.this, (UserData) mRecommendAdapter.getItem(position));
            }
        });
        fetchRecommendUsers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                openSearchList(null);
                break;
            case R.id.renrenLinear:
                // The key serves twice: as the extra and as the event suffix, so "rr" logs
                // "k_finder_rr".
                openSearchList("rr");
                break;
            case R.id.sinaLinear:
                openSearchList("sina");
                break;
            case R.id.qqzoneLinear:
                openSearchList("qq");
                break;
            case R.id.neteaseLinear:
                openSearchList("ne");
                break;
            case R.id.nearbyLinear:
                MobclickAgent.onEvent(this, "k_finder_nearby");
                startActivity(new Intent(this, NearbyUserActivity.class));
                break;
        }
    }

    /**
     * A null type opens the keyword search; a network key lists that network's friends.
     */
    final void openSearchList(String type) {
        // For example, a null type logs "k_finder_search" and "sina" logs "k_finder_sina".
        MobclickAgent.onEvent(this, type == null ? "k_finder_search" : "k_finder_" + type);
        Intent intent = new Intent(this, SearchFriendListActivity.class);
        if (type != null) {
            intent.putExtra("extra_search_type", type);
        }
        startActivity(intent);
    }

    final void fetchRecommendUsers() {
        HttpRequest request = new HttpRequest();
        // Asks for offset 0 and RECOMMEND_USER_COUNT (20) users in one request; no further pages
        // are loaded.
        ApiRequests.loadHotUsers(request, 0, RECOMMEND_USER_COUNT);
        new ThreadedTask(request, new HttpCallback(this) {
            @Override
            public void onResponse(HttpRequest request) {
                // Parsing happens here on the callback thread; only building the adapter is posted
                // to the UI thread.
                final List userList = (List) sUserParser.parser(request.getBody());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is made on each reply, and the only fetch happens once, in
                        // onCreate.
                        mRecommendAdapter = new RecommendAdapter(SearchFriendActivity.this, userList);
                        mRecommendGrid.setAdapter(mRecommendAdapter);
                    }
                });
            }
        }).performRequest();
    }

    /**
     * Pairs with onResume so the analytics session covers only the time this screen is visible.
     */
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
