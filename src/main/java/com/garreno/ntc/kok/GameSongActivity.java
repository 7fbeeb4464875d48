/*
 * Shows the songs of one contest, chosen by the "gameid" intent extra, in a list whose
 * pull-to-refresh gestures are blocked. On creation it sends a single song-list request on a
 * ThreadedTask. The response callback parses the body into songList and, when that gives a list,
 * stores the raw body under a per-game key. When the request stops, work moves to the UI thread.
 * There it falls back to the stored body if no list was parsed, hands the list to the adapter,
 * restores the scroll position and closes the pending load in the load helper.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.SongListAdapter;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.SongListItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.SongListParser;
import unnamed.ThreadedTask;
import unnamed.CommonUtils;

public class GameSongActivity extends ListActivity implements View.OnClickListener {
    private static final String TAG = "GameSongActivity";
    /**
     * Page size handed to ListLoadState; the request built in fetchData passes only the game id.
     */
    private static final int EACH_FETCH_COUNT = 50;
    /**
     * One static parser shared by the response callback and the UI-thread fallback.
     */
    static final SongListParser parser = new SongListParser();

    /**
     * Written by onResponse and possibly replaced in onStop; stays null when neither the response
     * nor the cached body parses to a list.
     */
    List songList;
    SongListAdapter adapter;

    private ThreadedTask synHTTP;
    private String gameId;
    private PullToRefreshView mPullToRefreshView;
    ListLoadState mPullViewHelper;

    private void fetchData(int startIndex, final String gameId) {
        HttpCallback callback = new HttpCallback(this) {

            @Override
            public void onFailed(HttpRequest request, Exception e) {
                super.onFailed(request, e);
            }

            @Override
            public void onResponse(HttpRequest request) {
                // A null parse result skips the save below, so a previously cached good page is
                // not overwritten.
                songList = (List) parser.parser(request.getBody());
                if (songList != null) {
                    // The key is TAG followed by the id, so game "12" is stored as
                    // "GameSongActivity12"; only bodies that parsed are cached.
                    KOKApplication.pageStorage.save(TAG + gameId, request.getBody());
                }

            }

            @Override
            public void onStop(HttpRequest request) {
                // Posting to the UI thread keeps the adapter and list view updates there,
                // whichever thread delivers onStop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fall back to the cached page when the request gave no list
                        if (songList == null) {
                            songList = (List) parser.parser(KOKApplication.pageStorage.load(TAG + gameId));
                        }
                        adapter.setData(songList);
                        CommonUtils.restoreListPosition(getListView());
                        mPullViewHelper.finishPendingLoad();
                    }
                });

            }

        };
        // Opens a load at startIndex before the request is sent; finishPendingLoad in onStop
        // closes it.
        mPullViewHelper.onLoadResult(startIndex, true);
        HttpRequest request = new HttpRequest();
        ApiRequests.loadContestSongs(request, gameId);
        synHTTP = new ThreadedTask(request, callback);
        synHTTP.performRequest();
    }

    private void initWidget() {
        gameId = getIntent().getStringExtra("gameid");
        findViewById(R.id.NavigationBar_button_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.NavigationBar_title);
        title.setText(getString(R.string.gamesong));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.song_list_pull2refresh_view);
        mPullToRefreshView.blockPullUp();
        mPullToRefreshView.blockPullDown();
        mPullViewHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_COUNT);
        int startIndex = 0;
        // The fetch is started before the adapter exists; the adapter begins empty and is filled
        // when onStop posts setData.
        fetchData(startIndex, gameId);
        adapter = new SongListAdapter(GameSongActivity.this, null, 4, getListView());
        setListAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.NavigationBar_button_left:
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list);
        initWidget();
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
        // Clears the shared marker of the song being downloaded once this screen is no longer
        // visible.
        SongListItemView.downloadingSongId = "";
    }

}
