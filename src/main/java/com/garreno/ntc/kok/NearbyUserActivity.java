/*
 * Shows a paged list of nearby users for the device's location, with three filters: all, male and
 * female. initWidget registers a location listener and shows a progress dialog. Once a nonzero fix
 * arrives, the listener posts a message to handler, which dismisses the dialog, starts the fetch
 * for the active filter and stops the location client. Each filter has its own ListLoadState, user
 * list and slot in the fetching and inited arrays. Each fetch runs an HttpRequest on a
 * ThreadedTask, and the callback's onStop pushes the list into the one shared adapter on the UI
 * thread. First pages are saved in pageStorage and reloaded when a request leaves the list null.
 */
package com.garreno.ntc.kok;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garreno.ntc.kok.adapter.NearbyUserAdapter;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.MyListView;
import com.garreno.ntc.widget.PopupMenuView;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.PopupClickListener;
import unnamed.ThreadedTask;
import unnamed.UserListParser;
import unnamed.VisibilityListener;

public class NearbyUserActivity extends ListActivity implements FooterRefreshListener, HeaderRefreshListener {
    private static final String TAG = "NearbyUserActivity";

    /**
     * Filter indices double as slots in mDataFetchingArray and mDataInitedArray, and as the suffix
     * of the pageStorage key, so they must stay within 0..2.
     */
    private static final int INDEX_ALL = 0;
    private static final int INDEX_MALE = 1;
    private static final int INDEX_FEMALE = 2;

    /**
     * Page size given to each ListLoadState. When switching filters it is also used to guess
     * whether more pages exist: a cached list of 100 users (100 % 50 == 0) counts as having more,
     * while one of 73 does not.
     */
    private static final int EACH_FETCH_FRIEND_COUNT = 50;

    /**
     * One parser shared by every instance; it turns a response body, or a stored body, into the
     * list of users that is cast to List at each use.
     */
    static UserListParser parser = new UserListParser();

    NearbyUserAdapter adapter;
    /**
     * Footer view inflated once; the menu listener removes it from the list when the filter
     * changes and any footer is present.
     */
    View bottomView;

    /**
     * Dialog shown while waiting for a location fix; null means none is pending. handler starts a
     * fetch only while this is non-null, so a fix that arrives after the user cancels the dialog
     * does not load anything.
     */
    ProgressDialog mPendingProgressDlg = null;

    /**
     * One load state per filter. It holds the merged items, the count and page size used in the
     * request URL, and whether more items exist. All three drive the same PullToRefreshView.
     */
    ListLoadState maleNearbyUserPullHelper;
    ListLoadState femaleNearbyUserPullHelper;
    ListLoadState allNearbyUserPullHelper;
    /**
     * Current lists for the female, male and all filters. Each is re-read from its load state
     * after a response, or taken from storage if it is still null.
     */
    List fUserList, mUserList, userList;

    /**
     * Only the most recent request task is kept, so cancelling on a filter switch stops that one
     * request alone.
     */
    ThreadedTask synHTTP;

    PullToRefreshView mPullToRefreshView;

    ListView mNearbyUserListView;

    private PopupMenuView menuView;

    /**
     * Per-filter flags. The fetching flag is set before a request and cleared in onStop. The
     * inited flag is set only in onResponse, so after a failed first load the menu fetches that
     * filter again.
     */
    boolean[] mDataFetchingArray = new boolean[3];
    boolean[] mDataInitedArray = new boolean[3];

    /**
     * Radio button id to filter index, filled in initWidget and read by getIndexFromCheckedId.
     */
    private Map mCheckIdIndexMap = new HashMap();

    /**
     * Active filter. It chooses the list and fetch method for footer refresh, header refresh, item
     * clicks and the message the location listener sends.
     */
    int filterFlag = INDEX_ALL;

    LocationClient mLocClient;
    private LocationListenner mListener;

    /**
     * Notice shown instead of the list when no fix was obtained; tapping it restarts the location
     * request.
     */
    View alert = null;

    /**
     * Message codes 0, 1 and 2 mirror INDEX_ALL, INDEX_MALE and INDEX_FEMALE and are chosen by
     * LocationListenner; code 3 only dismisses the dialog. Each fetch branch runs only while the
     * dialog is pending and then nulls the field. Repeated fixes from the 3-second scan therefore
     * start at most one fetch per dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mPendingProgressDlg != null) {
                    mPendingProgressDlg.dismiss();
                    mPendingProgressDlg = null;

                    fetchData(0, INDEX_ALL);
                    // Stopping the client ends the periodic fixes requested with setScanSpan once
                    // a fetch has started.
                    mLocClient.stop();
                }
            } else if (msg.what == 2) {
                if (mPendingProgressDlg != null) {
                    mPendingProgressDlg.dismiss();
                    mPendingProgressDlg = null;

                    fetchFemaleData(INDEX_FEMALE, 0);
                    mLocClient.stop();
                }
            } else if (msg.what == 1) {
                if (mPendingProgressDlg != null) {
                    mPendingProgressDlg.dismiss();
                    mPendingProgressDlg = null;

                    fetchMaleData(INDEX_MALE, 0);
                    mLocClient.stop();
                }
            } else if (msg.what == 3) {
                if (mPendingProgressDlg != null) {
                    mPendingProgressDlg.dismiss();
                    mPendingProgressDlg = null;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests one page of all nearby users. index 0 loads the first page and caches it; index 1
     * loads the next page from footer refresh. filterFlag picks the array slot and the storage
     * key.
     */
    final void fetchData(final int filterFlag, final int index) {
        HttpCallback callback = new HttpCallback(this) {

            @Override
            public void onResponse(HttpRequest request) {
                // The parsed page is merged into the load state, and userList is then taken from
                // the load state, so it holds every page loaded so far.
                List localFriendButton = (List) parser.parser(request.getBody());
                allNearbyUserPullHelper.updateItems(localFriendButton);

                userList = (List) allNearbyUserPullHelper.getItems();
                mDataInitedArray[filterFlag] = true;
                // Only a first page is stored, under TAG plus the filter index. For this filter
                // that is "NearbyUserActivity0".
                if (index == 0 && userList != null)
                    KOKApplication.pageStorage.save((TAG + filterFlag), request.getBody());
            }

            @Override
            public void onFailed(HttpRequest request, Exception e) {
                Log.e(TAG, e.toString());
                // Unlike the male and female variants, failure is logged and passed to the base
                // callback instead of shown as a toast.
                super.onFailed(request, e);
            }

            @Override
            public void onStop(HttpRequest request) {
                // Clearing the fetching flag lets the menu start a new request for this filter. If
                // no response filled userList, the stored first page is parsed instead, so the
                // list is filled even without a successful response.
                mDataFetchingArray[filterFlag] = false;
                if (userList == null) {
                    userList = (List) parser.parser(KOKApplication.pageStorage.load(TAG + filterFlag));
                }

                // The adapter update and finishPendingLoad are posted with runOnUiThread so that
                // they touch views only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.setData(userList, allNearbyUserPullHelper.hasMoreItems());
                        adapter.notifyDataSetChanged();
                        allNearbyUserPullHelper.finishPendingLoad();
                    }

                });
            }

        };
        HttpRequest httpRequest = new HttpRequest();
        mDataFetchingArray[filterFlag] = true;

        // onLoadResult is called before the URL is built, so the offset and page size come from
        // the load state after it has been told which kind of load this is.
        allNearbyUserPullHelper.onLoadResult(index, true);

        // Matches what the menu listener passes to setFilter when the all button is tapped, so a
        // header or footer refresh keeps the adapter in the all mode.
        adapter.setFilter(R.id.radio_btn_all);

        // The last argument is the gender code: 0 here, 1 in fetchMaleData and 2 in
        // fetchFemaleData. Coordinates come from the application-wide values written by
        // LocationListenner.
        httpRequest.setUrl(ApiRequests.getSurroundUsersUrl(Double.toString(KOKApplication.longitude),
                Double.toString(KOKApplication.latitude), allNearbyUserPullHelper.getCount(),
                allNearbyUserPullHelper.getPageSize(), 0));
        this.synHTTP = new ThreadedTask(httpRequest, callback);
        this.synHTTP.performRequest();
    }

    /**
     * Same flow as fetchData for the female list, with gender code 2, fUserList and
     * femaleNearbyUserPullHelper. It does not change the adapter filter.
     */
    final void fetchFemaleData(final int filterFlag, final int index) {
        HttpCallback callback = new HttpCallback(this) {

            @Override
            public void onResponse(HttpRequest request) {
                List localFButton = (List) parser.parser(request.getBody());
                femaleNearbyUserPullHelper.updateItems(localFButton);

                fUserList = (List) femaleNearbyUserPullHelper.getItems();
                mDataInitedArray[filterFlag] = true;
                if (index == 0 && fUserList != null)
                    KOKApplication.pageStorage.save((TAG + filterFlag), request.getBody());
            }

            @Override
            public void onFailed(HttpRequest request, Exception e) {
                Log.d(TAG, e.toString());
                // Failure is shown to the user as a toast with the exception text; the base
                // onFailed is not called.
                Toast.makeText(NearbyUserActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStop(HttpRequest request) {
                mDataFetchingArray[filterFlag] = false;
                if (fUserList == null) {
                    fUserList = (List) parser.parser(KOKApplication.pageStorage.load(TAG + filterFlag));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(fUserList, femaleNearbyUserPullHelper.hasMoreItems());
                        adapter.notifyDataSetChanged();
                        femaleNearbyUserPullHelper.finishPendingLoad();
                    }

                });
            }

        };
        HttpRequest httpRequest = new HttpRequest();
        mDataFetchingArray[filterFlag] = true;

        femaleNearbyUserPullHelper.onLoadResult(index, true);

        httpRequest.setUrl(ApiRequests.getSurroundUsersUrl(Double.toString(KOKApplication.longitude),
                Double.toString(KOKApplication.latitude), femaleNearbyUserPullHelper.getCount(),
                femaleNearbyUserPullHelper.getPageSize(), 2));
        this.synHTTP = new ThreadedTask(httpRequest, callback);
        this.synHTTP.performRequest();
    }

    /**
     * Same flow as fetchData for the male list, with gender code 1, mUserList and
     * maleNearbyUserPullHelper. It does not change the adapter filter.
     */
    final void fetchMaleData(final int filterFlag, final int index) {
        HttpCallback callback = new HttpCallback(this) {

            @Override
            public void onResponse(HttpRequest request) {
                List localMButton = (List) parser.parser(request.getBody());
                maleNearbyUserPullHelper.updateItems(localMButton);

                mUserList = (List) maleNearbyUserPullHelper.getItems();
                mDataInitedArray[filterFlag] = true;
                if (index == 0 && mUserList != null)
                    KOKApplication.pageStorage.save((TAG + filterFlag), request.getBody());
            }

            @Override
            public void onFailed(HttpRequest request, Exception e) {
                Log.d(TAG, e.toString());
                Toast.makeText(NearbyUserActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStop(HttpRequest request) {
                mDataFetchingArray[filterFlag] = false;
                if (mUserList == null) {
                    mUserList = (List) parser.parser(KOKApplication.pageStorage.load(TAG + filterFlag));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(mUserList, maleNearbyUserPullHelper.hasMoreItems());
                        adapter.notifyDataSetChanged();
                        maleNearbyUserPullHelper.finishPendingLoad();

                    }

                });
            }

        };
        HttpRequest httpRequest = new HttpRequest();
        mDataFetchingArray[filterFlag] = true;

        maleNearbyUserPullHelper.onLoadResult(index, true);

        httpRequest.setUrl(ApiRequests.getSurroundUsersUrl(Double.toString(KOKApplication.longitude),
                Double.toString(KOKApplication.latitude), maleNearbyUserPullHelper.getCount(),
                maleNearbyUserPullHelper.getPageSize(), 1));

        this.synHTTP = new ThreadedTask(httpRequest, callback);
        this.synHTTP.performRequest();
    }

    final int getIndexFromCheckedId(int checkedId) {
        // The boxed map value is unboxed, so only the three radio ids put in initWidget may be
        // passed.
        return (Integer) mCheckIdIndexMap.get(checkedId);
    }

    /**
     * Called once from onCreate. It starts the location request first and builds the adapter last.
     * Handler messages are queued and run after this method returns, so adapter exists before any
     * fetch reaches it.
     */
    private void initWidget() {
        // Clears the image cache one second later on the UI thread, after the layout has been set
        // up.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                KOKApplication.imageStorage.clearCache();

            }
        }, 1000);

        if (getListView().getChildCount() != 0) {
            getListView().setSelection(0);
        }
        // The location client belongs to the application object. The listener registered here is
        // removed in onDestroy.
        mLocClient = ((KOKApplication) getApplication()).mLocationClient;
        mListener = new LocationListenner(this);
        mLocClient.registerLocationListener(mListener);

        // A dialog is created only when none is pending, so a second request does not stack
        // dialogs.
        if (mPendingProgressDlg == null) {
            mPendingProgressDlg = new ProgressDialog(this);
            mPendingProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // The field is cleared only when it still points to this dialog, so a dialog
                    // created later is not lost.
                    if (mPendingProgressDlg == dialog) {
                        mPendingProgressDlg = null;
                    }
                    // Latitude still at Double.MIN_VALUE means no location fix was obtained
                    if (String.valueOf(KOKApplication.latitude).equals("4.9E-324")) {
                        // After the dialog closes, either the no-location notice or the list is
                        // shown, depending on whether a real latitude has been stored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alert.setVisibility(View.VISIBLE);
                                mPullToRefreshView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alert.setVisibility(View.GONE);
                                mPullToRefreshView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            // Cancelable, so the back key can dismiss the dialog; handler then finds the field
            // null and starts no fetch.
            mPendingProgressDlg.setCancelable(true);
            mPendingProgressDlg.setTitle("请等待");
            mPendingProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
            mPendingProgressDlg.setMessage("正在获取您当前的位置");
            mPendingProgressDlg.show();

        }

        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        // Options turn GPS on, request bd09ll coordinates and set a 3000 ms scan span, so fixes
        // keep arriving every three seconds until handler stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setScanSpan(3000);

        mLocClient.setLocOption(option);
        mLocClient.requestLocation();

        // The notice is looked up here, before any dismiss callback can run, since those callbacks
        // change its visibility.
        alert = (View) findViewById(R.id.nearby_alert);
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the dialog and location setup from initWidget, so tapping the notice
                // retries the location request.
                if (mPendingProgressDlg == null) {
                    mPendingProgressDlg = new ProgressDialog(NearbyUserActivity.this);
                    mPendingProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (mPendingProgressDlg == dialog) {
                                mPendingProgressDlg = null;
                            }
                            if (String.valueOf(KOKApplication.latitude).equals("4.9E-324")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alert.setVisibility(View.VISIBLE);
                                        mPullToRefreshView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alert.setVisibility(View.GONE);
                                        mPullToRefreshView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    });

                    mPendingProgressDlg.setCancelable(true);
                    mPendingProgressDlg.setTitle("请等待");
                    mPendingProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
                    mPendingProgressDlg.setMessage("正在获取您当前的位置");
                    mPendingProgressDlg.show();

                }

                if (!mLocClient.isStarted()) {
                    mLocClient.start();
                }
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setPriority(2);
                option.setScanSpan(3000);

                mLocClient.setLocOption(option);
                mLocClient.requestLocation();
            }
        });

        ((MyListView) getListView()).setOnVisibleChangedListener(new VisibilityListener() {

            @Override
            public void OnVisibleChanged(int which, Object param) {
                // Any nonzero visibility code makes the adapter release its resources.
                if (which != 0) {
                    if (adapter != null) {
                        adapter.releaseRes();
                    }
                }

            }
        }, null);

        bottomView = getLayoutInflater().inflate(R.layout.friend_list_history, null);

        // All per-filter flags start false, so each filter's first menu selection fetches from the
        // network.
        for (int i = 0; i < mDataFetchingArray.length; i++) {
            mDataFetchingArray[i] = false;
        }
        for (int i = 0; i < mDataInitedArray.length; i++) {
            mDataInitedArray[i] = false;
        }

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view_nearby);
        // Pull-down is blocked, though onHeaderRefresh still handles a header refresh if the view
        // reports one.
        mPullToRefreshView.blockPullDown();
        mNearbyUserListView = getListView();
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        // All three states share the view and the page size of 50. Each keeps its own items and
        // count.
        allNearbyUserPullHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_FRIEND_COUNT);
        maleNearbyUserPullHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_FRIEND_COUNT);
        femaleNearbyUserPullHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_FRIEND_COUNT);

        menuView = (PopupMenuView) findViewById(R.id.nearby_user_groupmenu);

        menuView.setItemTag(R.id.radio_btn_all, getString(R.string.menu_checked_all));
        menuView.setItemTag(R.id.radio_btn_female, getString(R.string.menu_checked_female));
        menuView.setItemTag(R.id.radio_btn_male, getString(R.string.menu_checked_male));
        mCheckIdIndexMap.put(R.id.radio_btn_all, INDEX_ALL);
        mCheckIdIndexMap.put(R.id.radio_btn_female, INDEX_FEMALE);
        mCheckIdIndexMap.put(R.id.radio_btn_male, INDEX_MALE);

        View back = (View) findViewById(R.id.nearby_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        menuView.setMenuListener(new PopupClickListener() {
            @Override
            public void OnClick(View v) {
                if (mNearbyUserListView.getFooterViewsCount() != 0) {
                    mNearbyUserListView.removeFooterView(bottomView);
                }

                // Only the latest task is cancelled, but every fetching flag is cleared. This lets
                // the chosen filter fetch even if an interrupted request was for it.
                if (synHTTP != null) {
                    synHTTP.cancel();
                    for (int i = 0; i < mDataFetchingArray.length; i++) {
                        mDataFetchingArray[i] = false;
                    }
                }

                // All load states are reset and any pending load indicator is ended before the new
                // filter's data is shown.
                allNearbyUserPullHelper.reset();
                allNearbyUserPullHelper.finishPendingLoad();
                maleNearbyUserPullHelper.reset();
                maleNearbyUserPullHelper.finishPendingLoad();
                femaleNearbyUserPullHelper.reset();
                femaleNearbyUserPullHelper.finishPendingLoad();

                adapter.setFilter(v.getId());

                if (v.getId() == R.id.radio_btn_male) {
                    MobclickAgent.onEvent(NearbyUserActivity.this, "k_nearby_male1");

                    int tmpIndex = getIndexFromCheckedId(R.id.radio_btn_male);
                    // The network is used only when this filter is neither loading nor loaded and
                    // a nonzero location is known. Otherwise the cached list is shown again.
                    if (mDataFetchingArray[tmpIndex] == false && mDataInitedArray[tmpIndex] == false) {
                        if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                            fetchMaleData(tmpIndex, 0);
                        }
                    } else {
                        // hasMore is derived from the cached size. With 50 users it is true, with
                        // 49 it is false, and an empty list gives 0 % 50 == 0, which is true.
                        boolean hasMore = mUserList == null ? false : (mUserList.size() % EACH_FETCH_FRIEND_COUNT == 0);
                        adapter.setData(mUserList, hasMore);
                    }
                    filterFlag = INDEX_MALE;

                } else if (v.getId() == R.id.radio_btn_female) {
                    MobclickAgent.onEvent(NearbyUserActivity.this, "k_nearby_female1");

                    int tmpIndex = getIndexFromCheckedId(R.id.radio_btn_female);
                    if (mDataFetchingArray[tmpIndex] == false && mDataInitedArray[tmpIndex] == false) {
                        if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                            fetchFemaleData(tmpIndex, 0);
                        }
                    } else {
                        boolean hasMore = fUserList == null ? false : (fUserList.size() % EACH_FETCH_FRIEND_COUNT == 0);
                        adapter.setData(fUserList, hasMore);
                    }
                    filterFlag = INDEX_FEMALE;

                } else if (v.getId() == R.id.radio_btn_all) {
                    MobclickAgent.onEvent(NearbyUserActivity.this, "k_nearby_all");

                    int tmpIndex = getIndexFromCheckedId(R.id.radio_btn_all);
                    if (mDataFetchingArray[tmpIndex] == false && mDataInitedArray[tmpIndex] == false) {
                        if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                            fetchData(tmpIndex, 0);
                        }
                    } else {

                        // Same estimate as the other filters, applied to the all list.
                        boolean hasMore = (userList == null) ? false : (userList.size() % EACH_FETCH_FRIEND_COUNT == 0);
                        adapter.setData(userList, hasMore);
                    }
                    filterFlag = INDEX_ALL;

                }
                // Redraws with the chosen list and scrolls back to the first row.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    getListView().setSelection(0);
                }
            }
        });

        // Here the test is size >= 50 rather than a multiple of 50. userList is null unless it was
        // already filled, which gives no footer.
        boolean hasMore = (userList == null) ? false : (userList.size() >= EACH_FETCH_FRIEND_COUNT);
        adapter = new NearbyUserAdapter(this, userList, hasMore);

        setListAdapter(adapter);
        // The adapter also acts as the list's recycler listener, so it is told when rows leave the
        // screen.
        getListView().setRecyclerListener(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_user_list);
        initWidget();
    }

    /**
     * Loads the next page (index 1) for the active filter, but only once a nonzero location is
     * known.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        if (filterFlag == INDEX_ALL) {
            if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                fetchData(filterFlag, 1);
            }
        } else if (filterFlag == INDEX_MALE) {
            if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                fetchMaleData(filterFlag, 1);
            }
        } else if (filterFlag == INDEX_FEMALE) {
            if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                fetchFemaleData(filterFlag, 1);
            }
        }
    }

    /**
     * A header refresh first decides between the notice and the list, then reloads the first page
     * (index 0) of the active filter.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        if (String.valueOf(KOKApplication.latitude).equals("4.9E-324")) {
            alert.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
        } else {
            alert.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);

            if (filterFlag == INDEX_ALL) {
                if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                    fetchData(filterFlag, 0);
                }
            } else if (filterFlag == INDEX_MALE) {
                if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                    fetchMaleData(filterFlag, 0);
                }
            } else if (filterFlag == INDEX_FEMALE) {
                if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                    fetchFemaleData(filterFlag, 0);
                }
            }
        }
    }

    /**
     * Checking the position against the list size skips rows beyond the data, such as footer rows
     * or a list replaced while the user scrolled.
     */
    @Override
    protected void onListItemClick(ListView l, android.view.View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (filterFlag == INDEX_ALL) {
            if (!CommonUtils.isCollectionEmpty(userList) && position < userList.size()) {
                CommonUtils.openUserProfile(this, (UserData) userList.get(position));
            }
        } else if (filterFlag == INDEX_MALE) {

            if (!CommonUtils.isCollectionEmpty(mUserList) && position < mUserList.size()) {
                CommonUtils.openUserProfile(this, (UserData) mUserList.get(position));
            }
        } else if (filterFlag == INDEX_FEMALE) {

            if (!CommonUtils.isCollectionEmpty(fUserList) && position < fUserList.size()) {
                CommonUtils.openUserProfile(this, (UserData) fUserList.get(position));
            }
        }
    }

    /**
     * Pauses the analytics session; onResume resumes it.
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

    /**
     * The listener is removed before the client stops, so no fix is delivered to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        mLocClient.unRegisterLocationListener(mListener);
        mLocClient.stop();
        super.onDestroy();
    }

    /**
     * A static nested class with an explicit reference to the activity, used to read filterFlag
     * and post to its handler.
     */
    public static class LocationListenner implements BDLocationListener {

        final NearbyUserActivity activity;

        public LocationListenner(NearbyUserActivity nearbyUserActivity) {
            activity = nearbyUserActivity;
        }

        /**
         * Coordinates are written into application-wide fields read by every fetch. A fix with a
         * zero latitude or longitude is stored but sends no message.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                KOKApplication.latitude = location.getLatitude();
                KOKApplication.longitude = location.getLongitude();
                if (KOKApplication.latitude != 0.0 && KOKApplication.longitude != 0.0) {
                    Message msg = new Message();
                    if (activity.filterFlag == INDEX_MALE)
                        msg.what = 1;
                    else if (activity.filterFlag == INDEX_FEMALE)
                        msg.what = 2;
                    else if (activity.filterFlag == INDEX_ALL)
                        msg.what = 0;

                    // sendMessage queues the message on handler's thread, so the dialog dismissal
                    // and the fetch run there instead of in this callback.
                    activity.handler.sendMessage(msg);
                }
            }
        }

        /**
         * Point-of-interest results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }
}
