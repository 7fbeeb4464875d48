/*
 * Shows a paged list of albums and opens AlbumDetailActivity for a tapped album. On creation the
 * cached first page is parsed and shown at once, and then the first page is requested again. Each
 * fetchData call builds a fresh callback that stores the accumulated items in albumList, caches a
 * first page's body and, when the request ends, hands albumList to the adapter on the UI thread.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.AlbumAdapter;
import com.garreno.ntc.parser.AlbumData;
import com.garreno.ntc.widget.PullToRefreshView;

import java.util.List;

import unnamed.AlbumDataListParser;
import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

public class AlbumActivity extends ListActivity implements FooterRefreshListener,
        HeaderRefreshListener {

    private static final String TAG = "AlbumActivity";
    private static final int EACH_FETCH_COUNT = 50;
    static final AlbumDataListParser parser = new AlbumDataListParser();
    /**
     * Holds the paging state; its page size is EACH_FETCH_COUNT, 50 items.
     */
    ListLoadState mPullViewHelper;
    AlbumAdapter adapter;
    /**
     * Shared by the adapter refresh and the item click handler, so list positions index straight
     * into it.
     */
    List albumList;
    private PullToRefreshView mPullToRefreshView;
    private TextView mTitle;
    private ThreadedTask synHTTP;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.album_back_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A refresh of 0 loads the first page and 1 loads the next page; the callback captures the
     * value for its cache check.
     */
    private void fetchData(final int refresh, boolean reset) {
        RequestCallback callback = new RequestCallback(this) {
            @Override
            public void onFailed(final HttpRequest request, final Exception e) {
                Log.d(TAG, e.toString());
                super.onFailed(request, e);
            }

            @Override
            public void onResponse(final HttpRequest request) {
                Log.d(TAG, request.getBody());
                List list = (List) parser.parser(request.getBody());
                mPullViewHelper.updateItems(list);
                // albumList becomes the accumulated items, and the body of a first page is cached
                // whenever that list is non-null, even if it is empty.
                albumList = mPullViewHelper.getItems();
                if (refresh == 0 && albumList != null) {
                    KOKApplication.pageStorage.save(TAG, request.getBody());
                }
            }

            @Override
            public void onStop(final HttpRequest request) {
                // Still null only if no response set it, so the cached page is parsed here on the
                // callback's thread before posting to the UI.
                if (albumList == null) {
                    albumList = (List) parser.parser(KOKApplication.pageStorage.load(TAG));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(albumList);
                        // The scroll position is restored after the data changes, and the pending
                        // load is finished only after that.
                        CommonUtils.restoreListPosition(getListView());
                        mPullViewHelper.finishPendingLoad();
                    }
                });
            }
        };
        HttpRequest request = new HttpRequest();
        // The paging state is updated before getCount and getPageSize are read, so the request
        // uses the state after this call.
        mPullViewHelper.onLoadResult(refresh, reset);
        ApiRequests.loadAlbums(request, mPullViewHelper.getCount(),
                mPullViewHelper.getPageSize());
        synHTTP = new ThreadedTask(request, callback);
        synHTTP.performRequest();
    }

    private void initWidget() {
        findViewById(R.id.album_back_btn).setOnClickListener(onClickListener);
        mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText(getString(R.string.title_album));

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullViewHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_COUNT);
        // Showing the cached page first keeps the list filled while the first request is running.
        albumList = (List) parser.parser(KOKApplication.pageStorage.load(TAG));
        adapter = new AlbumAdapter(this, albumList);
        setListAdapter(adapter);
        fetchData(0, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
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
    protected void onListItemClick(final ListView l, final View v, final int position,
                                   final long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(AlbumActivity.this, AlbumDetailActivity.class);
        intent.putExtra("extra_type", 1);
        // This list has no header view, so position maps directly onto albumList; the id and name
        // are sent under the keys the detail screen reads, with an extra_type of 1.
        intent.putExtra("extre_album", ((AlbumData) albumList.get(position)).id);
        intent.putExtra("album_name", ((AlbumData) albumList.get(position)).name);
        startActivity(intent);
    }
}
