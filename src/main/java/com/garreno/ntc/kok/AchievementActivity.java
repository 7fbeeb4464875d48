/*
 * Shows a paged list of achievements below a header with the user's avatar and scores. Each fetch
 * builds its request from the paging state in mAchievementPullHelper and runs it through a
 * ThreadedTask that reports to mHttpCallback. onResponse parses the body and adds the items, and
 * onStop then fills the adapter on the UI thread, falling back to the cached first page when
 * nothing was loaded. User data comes from KOKApplication.userDataManager, whose listener is
 * registered in onStart and removed in onStop.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garreno.ntc.kok.adapter.AchievementAdapter;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.HideableRelativeLayout;
import com.garreno.ntc.widget.PullToRefreshView;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DialogUtil;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ItemListParser;
import unnamed.ListLoadState;
import unnamed.RequestCallback;
import unnamed.ScrollListener;
import unnamed.ThreadedTask;
import unnamed.UserDataListener;

public class AchievementActivity extends ListActivity implements View.OnClickListener, FooterRefreshListener, HeaderRefreshListener {

    private static final String TAG = "AchievementActivity";
    /**
     * REFRESH_UP asks for the first page and REFRESH_DOWN for the next one; fetchAchieveData
     * passes the value on to mAchievementPullHelper.
     */
    private static final int REFRESH_UP = 0;
    private static final int REFRESH_DOWN = 1;
    /**
     * Set on each fetch and read later by the response callback to decide whether the body may be
     * cached as the first page.
     */
    private boolean mFetchFromTop;
    /**
     * Page size handed to ListLoadState, which then supplies it to each request.
     */
    private static final int EACH_FETCH_ACHIEVE_COUNT = 50;
    static final ItemListParser parser = new ItemListParser();
    ListLoadState mAchievementPullHelper;
    HideableRelativeLayout mToolbar;
    UserData mUserData;
    AchievementAdapter adapter;
    private RecyclableImageView mUserCover;
    private TextView mTotalScore;
    private TextView mDefeatPercent;
    private TextView mNeedScore;
    private PullToRefreshView mPullToRefreshView;
    private int mAchievementOffset = 0;
    View alert = null;
    /**
     * Both lists are emptied in onDestroy by releaseBitmap.
     */
    private List mUsedBitmapList = new ArrayList();
    private List mUsedViewList = new ArrayList();

    private ThreadedTask synHTTP;

    UserDataListener mUserDataUpdateListener = new UserDataListener() {

        @Override
        public void onFailed(String s) {
        }

        @Override
        public void onUpdate(Object obj) {
            // The update is stored before posting, and the views are touched only inside
            // runOnUiThread, whatever thread delivers the update.
            mUserData = (UserData) obj;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUserDataUI();
                }
            });
        }
    };

    private void fetchAchieveData(int refresh, boolean reset) {
        // The flag is set before the request starts so that the callback sees the value for this
        // fetch.
        mFetchFromTop = refresh == REFRESH_UP;
        HttpRequest request = new HttpRequest();
        // The paging state is updated before getCount and getPageSize are read, so the request is
        // built from the state after this call.
        mAchievementPullHelper.onLoadResult(refresh, reset);
        ApiRequests
                .loadAchievements(
                        request,
                        mAchievementPullHelper.getCount(),
                        mAchievementPullHelper.getPageSize());
        synHTTP = new ThreadedTask(request, mHttpCallback);
        synHTTP.performRequest();
    }

    private void fetchUserData(boolean reset) {
        // The result may be null, and updateUserDataUI shows placeholder values in that case.
        mUserData = KOKApplication.userDataManager.getUserData(reset);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateUserDataUI();
            }
        });
    }

    private void initWidget() {

        alert = DialogUtil.createEmptyAlert(this, "您还没有任何成就，加油吧！", "成就");

        // Starts from the user data passed in the intent, so the header can be filled before the
        // first user-data update arrives.
        mUserData = getIntent().getParcelableExtra("extra_userdata");
        findViewById(R.id.achievement_back_btn).setOnClickListener(this);
        mToolbar = (HideableRelativeLayout) findViewById(R.id.achievement_content_bar);

        View header = getLayoutInflater().inflate(R.layout.achievement_header, null);
        // The header is added before setListAdapter, which older ListView versions require.
        getListView().addHeaderView(header);
        mUserCover = (RecyclableImageView) header.findViewById(R.id.achievement_user_avatar);
        mTotalScore = (TextView) header.findViewById(R.id.achievement_total_score_tv);
        mDefeatPercent = (TextView) header.findViewById(R.id.achievement_defeat_percent_tv);
        mNeedScore = (TextView) header.findViewById(R.id.achievement_need_score_tv);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mAchievementPullHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_ACHIEVE_COUNT);

        // toggle the toolbar once the scroll distance passes 20 in either direction
        mPullToRefreshView.setOnScrollListener(new ScrollListener() {

            @Override
            public void onScrolled(int dy) {
                // A scroll of exactly 20 or -20 leaves the toolbar as it is.
                if (dy > 20) {
                    mToolbar.show();
                } else if (dy < -20) {
                    mToolbar.hide();
                }
            }
        });
        // Created without data; the list is supplied when a request finishes in
        // mHttpCallback.onStop.
        adapter = new AchievementAdapter(this, null);
        setListAdapter(adapter);

        // Starts the first-page load, then fills the header from whatever user data is already
        // held.
        fetchAchieveData(REFRESH_UP, true);
        updateUserDataUI();
    }

    private void releaseBitmap() {
        if (mUsedViewList != null && mUsedViewList.size() > 0) {
            for (ImageView imageView : (List<ImageView>) mUsedViewList) {
                // Views drop their bitmaps first, so no view still shows a bitmap once it is
                // handed back to imageStorage below.
                imageView.setImageBitmap(null);
            }
            mUsedViewList.clear();
        }
        if (mUsedBitmapList != null && mUsedBitmapList.size() > 0) {
            for (Bitmap temp : (List<Bitmap>) mUsedBitmapList) {
                // Each bitmap is released under this activity's TAG.
                KOKApplication.imageStorage.release(temp, TAG);
            }
            mUsedBitmapList.clear();
        }
    }

    final void updateUserDataUI() {

        // The default avatar is set first so that a null or empty headUrl still leaves an image
        // in place.
        mUserCover.setImageInfo(R.drawable.default_avatar, null);
        if (mUserData != null) {
            if (!TextUtils.isEmpty(mUserData.headUrl)) {
                mUserCover.setImageInfo(mUserData.headUrl, null);
            }
            mTotalScore.setText(mUserData.totalScore + "");
            mDefeatPercent.setText(getString(R.string.defeat_percent, mUserData.totalWinRate));
            mNeedScore.setText(getString(R.string.need_score, mUserData.needExperience));
        } else {
            mUserCover.setImageResource(R.drawable.icon_err);
            mTotalScore.setText("");
            mDefeatPercent.setText(getString(R.string.defeat_percent, 0));
            mNeedScore.setText(getString(R.string.need_score, 0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.achievement_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievement);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBitmap();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Loads the next page with reset set to true.
        fetchAchieveData(REFRESH_DOWN, true);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads user data with reset set to true and then reloads the first page
        // of achievements.
        fetchUserData(true);
        fetchAchieveData(REFRESH_UP, true);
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
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started and removed in onStop, so updates do not
        // reach a stopped screen; fetchUserData(false) fills the header at once.
        KOKApplication.userDataManager.addListener(mUserDataUpdateListener);
        fetchUserData(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KOKApplication.userDataManager.removeListener(mUserDataUpdateListener);
    }

    /**
     * Created with the activity as its context and shared by every achievement fetch.
     */
    RequestCallback mHttpCallback = new RequestCallback(this) {
        @Override
        public void onFailed(final HttpRequest request, final Exception e) {
            super.onFailed(request, e);
            Log.e(TAG, e.toString());
        }

        @Override
        public void onResponse(final HttpRequest request) {
            // Parsing happens in the callback before anything is posted to the UI thread.
            List list = (List) parser.parser(request.getBody());
            mAchievementPullHelper.updateItems(list);
            // A first page's body is cached only when the accumulated items are non-empty, so an
            // empty response or a later page never overwrites the saved page.
            if (mFetchFromTop && mAchievementPullHelper.getItems() != null
                    && mAchievementPullHelper.getItems().size() > 0) {
                KOKApplication.pageStorage.save(TAG, request.getBody());
            }
        }

        @Override
        public void onStop(final HttpRequest request) {
            // onStop runs after either onResponse or onFailed, so the empty-state alert and the
            // end of the pending load are handled in one place.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List list = mAchievementPullHelper.getItems();
                    // fall back to the cached page when nothing was loaded
                    if (CommonUtils.isCollectionEmpty(list)) {
                        list = (List) parser.parser(KOKApplication.pageStorage.load(TAG));
                    }
                    // An empty or missing list shows the empty-state alert and keeps the adapter's
                    // earlier data, but the adapter is still notified.
                    if (list == null || list.isEmpty()) {
                        alert.setVisibility(View.VISIBLE);
                    } else {
                        alert.setVisibility(View.GONE);
                        adapter.setData(list);
                    }
                    adapter.notifyDataSetChanged();
                    // The pending load is finished last, after the adapter has its new data.
                    mAchievementPullHelper.finishPendingLoad();
                }
            });
        }
    };

}
