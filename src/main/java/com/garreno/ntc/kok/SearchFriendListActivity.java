/*
 * Searches for users and shows the results in a pull-to-refresh list, either by a fixed search
 * type passed in the starting Intent or by text typed into a search box. Typing schedules a
 * delayed search through a Handler, and pulls on the list trigger header or footer fetches. Every
 * fetch goes through fetchUserList, which tags the request and runs it with mHttpCallback. The
 * callback merges each parsed page into mUserList, advances mFetchUserOffset, rebuilds the adapter
 * and stops the matching refresh indicator. With a search type, error code 50 opens a bind prompt,
 * and returning from the bind screen fetches again.
 */
package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garreno.ntc.kok.adapter.SearchUserAdapter;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.ErrorInfo;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ThreadedTask;
import unnamed.UserListParser;

public class SearchFriendListActivity extends ListActivity implements View.OnClickListener, FooterRefreshListener, HeaderRefreshListener {

    private static final String TAG = "SearchFriendListActivity";

    /**
     * Owns both refresh indicators, which fetchUserList starts and the callback's onStop stops.
     */
    PullToRefreshView mPullView;

    /**
     * Built from the merged pages, and handed whole to a new adapter after each response.
     */
    List mUserList;

    /**
     * Non-empty only when the starter Intent names a type; it hides the search panel and turns on
     * error parsing of responses.
     */
    String mSearchType;

    private static final int EACH_FETCH_USER_COUNT = 50;

    private static final int HTTP_TAG_GETUSERLIST = 0;

    /**
     * Start position of the next page, reset to 0 by a header refresh or a new search, then set to
     * the list size after each response.
     */
    int mFetchUserOffset = 0;

    static UserListParser sUserParser = new UserListParser();

    ImageView mSearchClearView;

    /**
     * Travels on each request so the callback knows which handler branch to run (tag) and which
     * indicator to stop (refreshType).
     */
    class HttpTag {

        public static final int TRIGGER_HEAHER = 0;

        public static final int TRIGGER_FOOTER = 1;

        int tag;

        int refreshType;
    }

    /**
     * Each edit, including clearing the box, restarts the delayed search and shows or hides the
     * clear button.
     */
    private TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable str) {
            // 取消之前还在延时的搜索，重新延时搜索
            postSearchChanged(false);
            // 当搜索框有内容时显示搜索清除按钮
            if (TextUtils.isEmpty(str.toString())) {
                mSearchClearView.setVisibility(View.GONE);
            } else {
                mSearchClearView.setVisibility(View.VISIBLE);
            }
        }

    };

    private Handler mHandler;

    private static final int SEARCH_DELAY = 1000;

    /** 搜索内容编辑 */
    private EditText mSearchEdit;

    /**
     * Always a header trigger, and postSearchChanged zeroes the offset before posting it, so a new
     * query starts from the first page.
     */
    private Runnable mRunnableSearch = new Runnable() {

        @Override
        public void run() {
            fetchUserList(HttpTag.TRIGGER_HEAHER);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_list_layout);
        iniWidgets();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UserData data = (UserData) (l.getItemAtPosition(position));
        if (data != null) {
            CommonUtils.openUserProfile(this, data);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mFetchUserOffset = 0;
        fetchUserList(HttpTag.TRIGGER_HEAHER);
    }

    /**
     * Only this request code is handled in onActivityResult.
     */
    private static final int REQUEST_CODE_BOUND = 0;

    final void unBoundProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.unbound_hint_info);
        builder.setTitle(R.string.unbound_hint);
        builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 转到绑定界面
                startActivityForResult(new Intent(SearchFriendListActivity.this, BindAccountActivity.class), REQUEST_CODE_BOUND);
            }
        });
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining the bind closes the search screen as well as the dialog.
                finish();
            }
        });
        AlertDialog unboundDialog = builder.create();
        unboundDialog.show();
    }

    /**
     * UI work in these callbacks is wrapped in runOnUiThread so it runs on the main thread
     * whichever thread delivers the callback.
     */
    HttpCallback mHttpCallback = new HttpCallback(this) {

        @Override
        public void onFailed(HttpRequest req, Exception e) {
            Log.e(TAG, e.toString());
            super.onFailed(req, e);
        };

        @Override
        public void onResponse(HttpRequest request) {
            Log.d(TAG, "url:" + request.getUrl() + ", response:" + request.getBody());
            // Each request built in fetchUserList carries an HttpTag, so this cast holds for them.
            HttpTag tag = (HttpTag) request.getTag();
            switch (tag.tag) {

                case HTTP_TAG_GETUSERLIST:
                    // Error bodies are checked only in type mode; a typed search goes straight to
                    // parsing.
                    if (!TextUtils.isEmpty(mSearchType)) {
                        ErrorInfo error = ErrorInfo.parseError(request.getBody());
                        if (error != null) {
                            // Code 50 gets the bind prompt; any other error shows the server
                            // message, or the generic request error when that message is empty.
                            if (error.code == 50) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        unBoundProcess();
                                    }
                                });
                            } else {
                                String strError = "";
                                if (TextUtils.isEmpty(error.message)) {
                                    strError = getString(R.string.request_error);
                                } else {
                                    strError = error.message;
                                }
                                final String shownError = strError;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(SearchFriendListActivity.this, shownError, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            // Leaves mUserList and the offset unchanged when an error was parsed.
                            return;
                        }
                    }
                    List userList = (List) sUserParser.parser(request.getBody());
                    // The merge is given the offset this request used and the page size. Example:
                    // if the merged list holds 50 users, the offset becomes 50 and the next footer
                    // pull asks for users 50 onward.
                    mUserList = (List) CommonUtils.mergeListData(mUserList, userList, mPullView, mFetchUserOffset, EACH_FETCH_USER_COUNT);
                    // A null merge result counts as empty, so the next fetch starts at 0.
                    mFetchUserOffset = mUserList != null ? mUserList.size() : 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserListUI();
                        }
                    });
                    break;

            }
        }

        @Override
        public void onStop(final HttpRequest request) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HttpTag tag = (HttpTag) request.getTag();
                    // Two separate checks: a refreshType other than the two constants stops
                    // neither indicator.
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

    /**
     * 获取新的朋友列表
     */
    final void fetchUserList(int triggerType) {
        // Any other trigger value starts no indicator but still sends the request.
        if (triggerType == HttpTag.TRIGGER_HEAHER) {
            mPullView.startHeaderRefresh(false);
        } else if (triggerType == HttpTag.TRIGGER_FOOTER) {
            mPullView.startFooterRefresh(false);
        }
        String query = mSearchEdit.getText().toString();
        HttpRequest req = new HttpRequest();
        HttpTag tag = new HttpTag();
        tag.tag = HTTP_TAG_GETUSERLIST;
        tag.refreshType = triggerType;
        req.setTag(tag);
        // Query, type, current offset and page size of 50 are all set on the request here; in type
        // mode the query is whatever the hidden box holds.
        ApiRequests.searchFriends(req, mSearchType, query, mFetchUserOffset, EACH_FETCH_USER_COUNT);
        ThreadedTask http = new ThreadedTask(req, mHttpCallback);
        http.performRequest();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        fetchUserList(HttpTag.TRIGGER_FOOTER);
    }

    /**
     * 初始化组件、添加监听器等
     */
    private void iniWidgets() {
        mHandler = new Handler();
        Intent starter = getIntent();
        mSearchType = starter.getStringExtra("extra_search_type");
        if (!TextUtils.isEmpty(mSearchType)) {
            // 有搜索类型时隐藏搜索部分，否则激活搜索框
            findViewById(R.id.search_panel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.search_button).setOnClickListener(this);
            // Focuses the box only when typing is the way to search.
            findViewById(R.id.search_text).requestFocus();
        }
        mSearchClearView = (ImageView) findViewById(R.id.search_clear_button);
        mSearchClearView.setOnClickListener(this);
        mSearchEdit = (EditText) findViewById(R.id.search_text);
        mSearchEdit.addTextChangedListener(mSearchTextWatcher);
        findViewById(R.id.top_back_button).setOnClickListener(this);

        mPullView = (PullToRefreshView) findViewById(R.id.friend_list);
        mPullView.blockPullDown();
        mPullView.setOnHeaderRefreshListener(this);
        mPullView.setOnFooterRefreshListener(this);
        // The first fetch runs at creation with an empty query and offset 0.
        fetchUserList(HttpTag.TRIGGER_HEAHER);

    }

    /**
     * 发送搜索事件
     * 
     * @param now 马上搜索
     */
    final void postSearchChanged(boolean now) {
        mFetchUserOffset = 0;
        // Dropping any pending search first means quick typing sends one request. Example: three
        // keystrokes within a second give a single fetch 1000 ms after the last.
        mHandler.removeCallbacks(mRunnableSearch);
        if (now) {
            mHandler.post(mRunnableSearch);
        } else {
            mHandler.postDelayed(mRunnableSearch, SEARCH_DELAY);
        }
    }

    final void updateUserListUI() {
        // A new adapter is built on each update and is given the current query text along with the
        // list.
        setListAdapter(new SearchUserAdapter(this, mUserList, mSearchEdit.getText().toString()));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BOUND:
                // Reloads as a header fetch whatever resultCode the bind screen returns, and keeps
                // the offset as it stands.
                fetchUserList(HttpTag.TRIGGER_HEAHER);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
            case R.id.top_back_button:
                finish();
                break;
            // Setting empty text fires afterTextChanged, which hides this button and schedules a
            // fresh search from offset 0.
            case R.id.search_clear_button:
                // 清掉内容
                mSearchEdit.setText("");
                break;
            default:
                break;
        }
    }

}
