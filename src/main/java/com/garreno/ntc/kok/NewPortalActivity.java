/*
 * Shows three pull-to-refresh lists (hot records, hot users and new records) as tabs of a
 * RadioGroup that switches pages in a ViewFlipper. initWidget builds each list with a footer hint,
 * a ListLoadState helper and an adapter filled from the last cached first-page body, then checks
 * the first tab, which starts that tab's first network load. fetchData tags each request with the
 * list index and trigger type. The shared mHttpCallback parses the body, merges it into that
 * list's helper, caches header loads and updates the adapter on the UI thread, and its onStop
 * clears the fetching flag. The two boolean arrays, indexed by the INDEX_ constants, keep a tab
 * from loading again on tab switch while a load runs or once data has arrived.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garreno.ntc.kok.adapter.HotRecordAdapter;
import com.garreno.ntc.kok.adapter.HotUserAdapter;
import com.garreno.ntc.kok.adapter.NewRecordAdapter;
import com.garreno.ntc.widget.MyListView;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequests;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.RecordListParser;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;
import unnamed.UserListParser;
import unnamed.VisibilityListener;

public class NewPortalActivity extends Activity implements RadioGroup.OnCheckedChangeListener, FooterRefreshListener,
		HeaderRefreshListener {

	private static final String TAG = "NewPortalActivity";
	/**
	 * The parsers are static and shared by all instances; the record parser serves both the hot
	 * and the new record lists.
	 */
	static RecordListParser sRecordsParser = new RecordListParser();
	static UserListParser sUserParser = new UserListParser();

	/**
	 * Per-list flags indexed by the INDEX_ constants: fetching is set in fetchData and cleared in
	 * the callback's onStop, inited is set once a response reaches the adapter, and
	 * onCheckedChanged only starts a load when both are false.
	 */
	boolean[] mDataFetchingArray = new boolean[3];
	boolean[] mDataInitedArray = new boolean[3];

	private static final int INDEX_HOTRECORD = 0;
	private static final int INDEX_HOTUSER = 1;
	private static final int INDEX_NEWRECORD = 2;

	private RadioGroup mTabGroup;
	private ViewFlipper mViewFlipper;
	/**
	 * Maps each radio button id to its list index; filled in initWidget and read in both
	 * directions by the two lookup methods below.
	 */
	private Map mCheckIdIndexMap = new HashMap();

	// view of hotRecord
	private PullToRefreshView mHotRecordPullView;
	private MyListView mHotRecordListView;
	/**
	 * Tracks paging for this list: fetchData reads its count and page size, the callback merges
	 * parsed items into it, and the adapter is fed from its items.
	 */
	ListLoadState mHotRecordPullHelper;
	HotRecordAdapter mHotRecordAdapter;
	private View bottomView_hotRecord;
	/**
	 * Hint inside the footer view; the callback switches it between the load-more and load-all
	 * strings.
	 */
	TextView tv_hotRecord;

	// view of hotUser
	private PullToRefreshView mHotUserPullView;
	private MyListView mHotUserListView;
	ListLoadState mHotUserPullHelper;
	HotUserAdapter mHotUserAdapter;
	private View bottomView_hotUser;
	TextView tv_hotUser;

	// view of newRecord
	private PullToRefreshView mNewRecordPullView;
	private MyListView mNewRecordListView;
	ListLoadState mNewRecordPullHelper;
	NewRecordAdapter mNewRecordAdapter;
	private View bottomView_newRecord;
	TextView tv_newRecord;
	

	/**
	 * Index of the tab shown last, or -1 before any tab has been shown; updateTabUI compares it
	 * with the new index to pick the slide direction.
	 */
	private int mPreCheckedIndex = -1;

	/**
	 * Page size handed to each ListLoadState and so to every request.
	 */
	private static final int EACH_COUNT = 60;

	RequestCallback mHttpCallback = new RequestCallback(this) {

		@Override
		public void onFailed(HttpRequest request, Exception e) {
			super.onFailed(request, e);
		}

		@Override
		public void onResponse(HttpRequest request) {
			// This is the HttpTag set in fetchData, so it tells which list and which trigger the
			// response belongs to.
			final HttpTag tag = (HttpTag) request.getTag();
			if (tag.tag == INDEX_HOTRECORD) {

				List shares = (List) sRecordsParser
						.parser(request.getBody());

				// Parsing and merging run here, before the UI post; only the hint, the flag and
				// the adapter update go through runOnUiThread.
				mHotRecordPullHelper.updateItems(shares);
				// Only a first page whose body parsed to a non-null list is cached. The key is TAG plus the
				// list index, e.g. "NewPortalActivity0" for hot records, and initWidget loads the
				// same three keys to fill the adapters before any network answer arrives.
				if (tag.refreshType == 0 && shares != null) {
					KOKApplication.pageStorage.save(TAG
							+ tag.tag, request.getBody());

				}
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(mHotRecordPullHelper.hasMoreItems()){
							tv_hotRecord.setText(getString(R.string.list_load_more));
						}else{
							tv_hotRecord.setText(getString(R.string.list_load_all));
						}
												

						// Marks the tab loaded even when the page was empty, so switching back to
						// it starts no new load; only a pull refresh does.
						mDataInitedArray[tag.tag] = true;
						mHotRecordAdapter.setData(mHotRecordPullHelper
								.getItems());
						mHotRecordAdapter.notifyDataSetChanged();
					}
				});

			} else if (tag.tag == INDEX_HOTUSER) {

				List users = (List) sUserParser
				.parser(request.getBody());

				mHotUserPullHelper.updateItems(users);
				if (tag.refreshType == 0 && users != null) {
					KOKApplication.pageStorage.save(TAG
							+ tag.tag, request.getBody());

				}
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(mHotUserPullHelper.hasMoreItems()){
							tv_hotUser.setText(getString(R.string.list_load_more));
						}else{
							tv_hotUser.setText(getString(R.string.list_load_all));
						}
												

						mDataInitedArray[tag.tag] = true;
						mHotUserAdapter.setData(mHotUserPullHelper
								.getItems());
						mHotUserAdapter.notifyDataSetChanged();
					}
				});
				
			} else if (tag.tag == INDEX_NEWRECORD) {

				List shares = (List)sRecordsParser.parser(request.getBody());

				mNewRecordPullHelper.updateItems(shares);
				if (tag.refreshType == 0 && shares != null) {
					KOKApplication.pageStorage.save(TAG
							+ tag.tag, request.getBody());

				}
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(mNewRecordPullHelper.hasMoreItems()){
							tv_newRecord.setText(getString(R.string.list_load_more));
						}else{
							tv_newRecord.setText(getString(R.string.list_load_all));
						}
												
						// Unlike the other two lists, new records are marked loaded and pushed to
						// the adapter only when the helper holds at least one item, so an empty
						// answer leaves the cached rows on screen and lets the next tab switch try
						// again.
						List items=mNewRecordPullHelper.getItems();
						if(items!=null&&items.size()>0){
							mDataInitedArray[tag.tag] = true;
							
							mNewRecordAdapter.setData(mNewRecordPullHelper
									.getItems());
							mNewRecordAdapter.notifyDataSetChanged();
						}
					}
				});
			
			}

		}

		@Override
		public void onStop(HttpRequest request) {
			// The helper's finishLoad gets the same trigger type the load started with, and the
			// fetching flag is cleared after it so the tab may load again.
			runOnUiThread(new Runnable() {
				public void run() {

					final HttpTag tag = (HttpTag) request.getTag();
					switch (tag.tag) {
					case INDEX_HOTRECORD:
						mHotRecordPullHelper.finishLoad(tag.refreshType);
						break;

					case INDEX_HOTUSER:
						mHotUserPullHelper.finishLoad(tag.refreshType);
						break;

					case INDEX_NEWRECORD:
						mNewRecordPullHelper.finishLoad(tag.refreshType);
						break;
					}
					

					mDataFetchingArray[tag.tag] = false;
				}
			});
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In landscape onCreate returns before setContentView, so no layout, lists or adapters are
		// built and no load starts.
		Configuration con = this.getResources().getConfiguration();
		if (con.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}

		setContentView(R.layout.tab_container);

		initWidget();
	}

	private void initWidget() {

		// Every tab starts as neither loading nor loaded.
		for (int i = 0; i < mDataFetchingArray.length; i++) {
			mDataFetchingArray[i] = false;
		}

		for (int i = 0; i < mDataInitedArray.length; i++) {
			mDataInitedArray[i] = false;
		}
		LayoutInflater inflater = getLayoutInflater();

		// Each list gets its own inflated footer, because an Android view can have only one
		// parent.
		bottomView_hotRecord = inflater.inflate(R.layout.view_getmore_footer,
				null);

		tv_hotRecord = (TextView) bottomView_hotRecord.findViewById(R.id.hint);

		bottomView_hotUser = inflater.inflate(R.layout.view_getmore_footer,
				null);

		tv_hotUser = (TextView) bottomView_hotUser.findViewById(R.id.hint);
		
		bottomView_newRecord = inflater.inflate(R.layout.view_getmore_footer,
				null);

		tv_newRecord = (TextView) bottomView_newRecord.findViewById(R.id.hint);

		mCheckIdIndexMap.put(R.id.new_hot_radio, INDEX_HOTRECORD);
		mCheckIdIndexMap.put(R.id.new_hotuser_radio, INDEX_HOTUSER);
		mCheckIdIndexMap.put(R.id.new_new_radio, INDEX_NEWRECORD);

		mTabGroup = (RadioGroup) findViewById(R.id.new_radio_group);
		mTabGroup.setOnCheckedChangeListener(this);

		mViewFlipper = (ViewFlipper) findViewById(R.id.new_views);

		mHotRecordPullView = (PullToRefreshView) findViewById(R.id.new_hot_view);
		mHotRecordPullView.blockPullDown();
		// The activity listens for both header and footer refresh on all three views; the refresh
		// handlers tell them apart by view id.
		mHotRecordPullView.setOnHeaderRefreshListener(this);
		mHotRecordPullView.setOnFooterRefreshListener(this);
		mHotRecordListView=(MyListView)findViewById(R.id.new_hot_list);
		mHotRecordListView.addFooterView(bottomView_hotRecord);
		
		mHotRecordListView.setOnVisibleChangedListener(new VisibilityListener() {
			
			@Override
			public void OnVisibleChanged(int visibility, Object info) {
				
				// Releases the adapter's resources whenever this list stops being visible.
				if (visibility != View.VISIBLE && mHotRecordAdapter != null) {
					mHotRecordAdapter.releaseRes();
				}
			}
		}, null);

		
		mHotRecordPullHelper=new ListLoadState(mHotRecordPullView,EACH_COUNT);
		

		mHotUserPullView = (PullToRefreshView) findViewById(R.id.new_hotuser_view);
		mHotUserPullView.blockPullDown();
		mHotUserPullView.setOnHeaderRefreshListener(this);
		mHotUserPullView.setOnFooterRefreshListener(this);



		mHotUserListView=(MyListView)findViewById(R.id.new_hotuser_list);
		mHotUserListView.addFooterView(bottomView_hotUser);
		mHotUserListView.setOnVisibleChangedListener(new VisibilityListener() {
			
			@Override
			public void OnVisibleChanged(int visibility, Object info) {
				
				if (visibility != View.VISIBLE && mHotUserAdapter != null) {
					mHotUserAdapter.releaseRes();
				}
			}
		}, null);

		mHotUserPullHelper=new ListLoadState(mHotUserPullView,EACH_COUNT);
		
		
		mNewRecordPullView = (PullToRefreshView) findViewById(R.id.new_new_view);
		mNewRecordPullView.blockPullDown();
		mNewRecordPullView.setOnHeaderRefreshListener(this);
		mNewRecordPullView.setOnFooterRefreshListener(this);


		mNewRecordListView=(MyListView)findViewById(R.id.new_new_list);
		mNewRecordListView.addFooterView(bottomView_newRecord);
		mNewRecordListView.setOnVisibleChangedListener(new VisibilityListener() {
			
			@Override
			public void OnVisibleChanged(int visibility, Object info) {
				
				if (visibility != View.VISIBLE && mNewRecordAdapter != null) {
					mNewRecordAdapter.releaseRes();
				}
			}
		}, null);

		mNewRecordPullHelper=new ListLoadState(mNewRecordPullView,EACH_COUNT);

		
		// Adapters start with the body cached under TAG plus the index, so the last saved first
		// page is shown while the network load runs.
		mHotRecordAdapter = new HotRecordAdapter(this,
				(List) sRecordsParser
						.parser(KOKApplication.pageStorage.load(TAG + "0")));

		mHotRecordListView.setAdapter(mHotRecordAdapter);
		// The adapter also acts as the list's recycler listener.
		mHotRecordListView.setRecyclerListener(mHotRecordAdapter);

		mHotUserAdapter = new HotUserAdapter(this,
				(List) sUserParser
						.parser(KOKApplication.pageStorage.load(TAG + "1")));

		mHotUserListView.setAdapter(mHotUserAdapter);
		mHotUserListView.setRecyclerListener(mHotUserAdapter);
		

		mNewRecordAdapter = new NewRecordAdapter(this,
				(List) sRecordsParser
				.parser(KOKApplication.pageStorage.load(TAG + "2")));

		mNewRecordListView.setAdapter(mNewRecordAdapter);
		mNewRecordListView.setRecyclerListener(mNewRecordAdapter);


		// Clearing first makes the following check fire onCheckedChanged even if this radio was
		// already checked; the clear itself reports -1, which onCheckedChanged ignores.
		mTabGroup.clearCheck();
		mTabGroup.check(R.id.new_hot_radio);
	}

	/**
	 * checkedId must be one of the three ids put into the map; for any other id the map returns
	 * null and unboxing it throws.
	 */
	private int getIndexFromCheckedId(int checkedId) {
		return (Integer) mCheckIdIndexMap.get(checkedId);
	}

	/**
	 * Reverse lookup by scanning the keys, returning -1 when no radio id maps to the index; each
	 * index has one id, so the first match is the only one.
	 */
	private int getCheckedIdFromIndex(int index) {
		int k;
		Iterator iter = mCheckIdIndexMap.keySet().iterator();
		while (iter.hasNext()) {
			k = Integer.valueOf((Integer) iter.next());
			if (((Integer) mCheckIdIndexMap.get(k)) == index) {
				return k;
			}
		} // end while
		return -1;
	}

	private void updateTabUI(int checkedId) {

		// Each tab shown sends its own analytics event.
		int index = getIndexFromCheckedId(checkedId);

		if (index == INDEX_HOTUSER) {
			MobclickAgent.onEvent(this, "k_main_hotuser");
		} else if (index == INDEX_NEWRECORD) {
			MobclickAgent.onEvent(this, "k_main_new");
		} else if (index == INDEX_HOTRECORD) {
			MobclickAgent.onEvent(this, "k_main_hotRecord");
		}

		// No flip happens on the first call, while mPreCheckedIndex is still -1. Otherwise the
		// sign of the index change picks the animations: from hot records (0) to new records (2)
		// the difference 2 is positive, so the old page leaves to the left and the new one enters
		// from the right; from 2 back to 1 the difference -1 picks the opposite pair.
		if (mPreCheckedIndex >= 0 && checkedId >= 0) {
			int currentIndex = getIndexFromCheckedId(checkedId);
			// slide animations depend on the direction of the tab change
			if ((currentIndex - mPreCheckedIndex) > 0) {
				mViewFlipper.setOutAnimation(this,
						R.anim.push_left_out);
				mViewFlipper.setInAnimation(this, R.anim.push_right_in);

			} else {
				mViewFlipper.setOutAnimation(this,
						R.anim.push_right_out);
				mViewFlipper.setInAnimation(this, R.anim.push_left_in);

			}

			// The index is used as the child position, so the flipper's child order must match the
			// INDEX_ constants.
			mViewFlipper.setDisplayedChild(currentIndex);
		}

		mPreCheckedIndex = index;
	}

	/**
	 * Starts one load for the given list; triggerType is HttpTag.TRIGGER_HEAHER or TRIGGER_FOOTER
	 * and travels with the request to the callback.
	 */
	private void fetchData(int index, int triggerType) {
		HttpRequest request = new HttpRequest();
		HttpTag tag = new HttpTag();

		tag.tag = index;
		tag.refreshType = triggerType;
		request.setTag(tag);
		// Set before the request starts, so a tab switch during the load does not start a second
		// one.
		mDataFetchingArray[index] = true;
		
		switch (index) {
		case INDEX_HOTRECORD:

			// The helper is told about the load before its count and page size are read for the
			// request.
			mHotRecordPullHelper.onLoadResult(triggerType,true);
			// The hot record request is prepared by loadShareHot with the request itself, while
			// the other two lists only get a URL built from their helper's count and page size.
			ApiRequests.loadShareHot(request, mHotRecordPullHelper.getCount(),
					mHotRecordPullHelper.getPageSize());

			break;

		case INDEX_HOTUSER:

			mHotUserPullHelper.onLoadResult(triggerType,true);
			request.setUrl(ApiRequests.getHotUserUrl(
					mHotUserPullHelper.getCount(), mHotUserPullHelper.getPageSize()));
			

			break;

		case INDEX_NEWRECORD:

			mNewRecordPullHelper.onLoadResult(triggerType,true);
			request.setUrl(ApiRequests.getNewShareUrl(
					mNewRecordPullHelper.getCount(), mNewRecordPullHelper.getPageSize()));
			

			break;

		}
		// The request runs through ThreadedTask and its answer comes back through mHttpCallback.
		new ThreadedTask(request, mHttpCallback).performRequest();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Skips the -1 that RadioGroup reports when the check is cleared.
		if (checkedId > 0) {
			int index = getIndexFromCheckedId(checkedId);
			if (!mDataFetchingArray[index]
					&& !mDataInitedArray[index]) {
				// A tab's first load counts as a header load, so its result is cached as the first
				// page.
				fetchData(getIndexFromCheckedId(checkedId), HttpTag.TRIGGER_HEAHER);
			}
			updateTabUI(checkedId);
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A footer pull loads the next page for the list whose pull view fired; other ids are
		// ignored.
		switch(view.getId()){
		
		
		case R.id.new_hot_view:
			fetchData(INDEX_HOTRECORD,HttpTag.TRIGGER_FOOTER);
			break;
		case R.id.new_hotuser_view:
			fetchData(INDEX_HOTUSER,HttpTag.TRIGGER_FOOTER);
			break;
		case R.id.new_new_view:
			fetchData(INDEX_NEWRECORD,HttpTag.TRIGGER_FOOTER);
			break;
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads from the start, and its result replaces the cached first page.
		switch(view.getId()){
		
		
		case R.id.new_hot_view:
			fetchData(INDEX_HOTRECORD,HttpTag.TRIGGER_HEAHER);
			break;
		case R.id.new_hotuser_view:
			fetchData(INDEX_HOTUSER,HttpTag.TRIGGER_HEAHER);
			break;
		case R.id.new_new_view:
			fetchData(INDEX_NEWRECORD,HttpTag.TRIGGER_HEAHER);
			break;
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics sessions are paired: paused here, resumed in onResume.
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// One second after each resume the shared image cache is cleared; the Handler is created
		// on the main thread, so the runnable runs there.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				KOKApplication.imageStorage.clearCache();
				
			}

		}, 1000);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The null checks cover the landscape case, where onCreate returns before the adapters
		// exist.
		if (mHotRecordAdapter != null) {
			mHotRecordAdapter.releaseRes();
		}
		if (mHotUserAdapter != null) {
			mHotUserAdapter.releaseRes();
		}
		if (mNewRecordAdapter != null) {
			mNewRecordAdapter.releaseRes();
		}
	}

	// request tag: which list is loaded and what triggered the load
	class HttpTag {
		/**
		 * 0 marks a header load and 1 a footer load; the callback caches only responses with
		 * refreshType 0.
		 */
		public static final int TRIGGER_HEAHER = 0;
		public static final int TRIGGER_FOOTER = 1;

		/**
		 * Holds an INDEX_ value and indexes the two flag arrays.
		 */
		int tag;
		int refreshType;
	}

}
