/*
 * Shows a paged list of messages fetched from the server, refreshed by pulling the header (first
 * page) or the footer (next page) of a PullToRefreshView. Every fetch goes through ListLoadState,
 * which holds the loaded items and paging. The shared HttpCallback parses each reply, feeds it to
 * that state and redraws through updateUI on the main thread. Tapping a message marks it read and
 * opens a screen chosen by its type. Long-pressing asks for confirmation and hands the message id
 * to a background service; the registered receiver catches the service's success or failure
 * broadcast, drops the row and shows a toast. The launch origin (sidebar or notification) decides
 * which header views are hidden and how leaving the screen works.
 */
package com.garreno.ntc.kok;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garreno.ntc.kok.adapter.NoticeListAdapter;
import com.garreno.ntc.kok.service.AsynNetProcessService;
import com.garreno.ntc.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.DialogUtil;
import unnamed.FooterRefreshListener;
import unnamed.HeaderRefreshListener;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.ListLoadState;
import unnamed.MessageData;
import unnamed.MessageListParser;
import unnamed.ThreadedTask;
import unnamed.WindowToast;

public class NoticeActivity extends ListActivity implements View.OnClickListener, FooterRefreshListener, HeaderRefreshListener{

	/**
	 * Page size for each request; a reply shorter than this is taken as the last page.
	 */
	private static final int EACH_FETCH_NOTICE_COUNT 	= 50;

	public static final String TYPE_FROM = "type_from";
	/**
	 * Launch origin, TYPE_FROM_SIDEBAR or TYPE_FROM_NOTIFICATION. It is set in onCreate before
	 * initWidget runs and is checked when hiding views, creating the progress dialog and resuming.
	 */
	private int mfrom;

	PullToRefreshView mPullToRefreshView;

	NoticeListAdapter 	mAdapter;
	/**
	 * Message chosen for deletion by deleteItem. The broadcast receiver later reads it to know
	 * which row to filter out, so it holds whichever message was deleted most recently.
	 */
	MessageData noticeData_del;
	View alert;
	ListLoadState 		mPullViewHelper;
	ProgressDialog		mPendingProgressDlg;
	/**
	 * Confirmation dialog currently shown; both of its buttons dismiss it and reset this field to
	 * null.
	 */
	AlertDialog finishDialog = null;

	private static final String TAG = "NoticeActivity";
	private String mUid;

	/**
	 * Shared across instances; turns a response body into a list of MessageData.
	 */
	static MessageListParser sNoticeParser = new MessageListParser();
	private Handler handler = new Handler();

	public static final int TYPE_FROM_SIDEBAR = 1;
	public static final int TYPE_FROM_NOTIFICATION = 2;

	/**
	 * Builds and shows a yes/no dialog for deleting the row at position. The positive button
	 * rechecks the position against the adapter count, because the list may have been reloaded
	 * while the dialog was open, and only then deletes.
	 */
	final void deleteConfirm(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.kok_conform_desc);
		builder.setPositiveButton(R.string.kok_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(position < mAdapter.getCount()){
					deleteItem(position);
					finishDialog.dismiss();
					finishDialog = null;		
				}						
			}
		});
		builder.setNegativeButton(R.string.kok_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finishDialog.dismiss();
				finishDialog = null;
			}
		});
		finishDialog = builder.create();
		if(!finishDialog.isShowing())
			finishDialog.show();
	}

	/**
	 * One callback shared by every fetch: each reply updates the loaded items through
	 * mPullViewHelper, and onStop ends the pending-load indicator on the main thread.
	 */
	HttpCallback mHttpCallback = new HttpCallback(this) {

		@Override
		public void onFailed(HttpRequest request, Exception e) {
			DebugLog.error(e.toString());
			super.onFailed(request, e);
		}

		@Override
		public void onResponse(HttpRequest request) {
			Log.d(TAG , "url is + " + request.getUrl() + ", tag is " + request.getTag() + ", response is " + request.getBody());
			List<MessageData> list = (List<MessageData>) sNoticeParser.parser(request.getBody());
			mPullViewHelper.updateItems(list);
			// A short page ends paging: 37 messages against the page size of 50 calls
			// blockPullDown, while a full 50 calls unblockPullDown. A null parse result is treated
			// the same as a short page.
			if (list == null || list.size() < EACH_FETCH_NOTICE_COUNT) {
				mPullToRefreshView.blockPullDown();
			} else {
				mPullToRefreshView.unblockPullDown();
			}
			updateUI();
		}

		@Override
		public void onStop(HttpRequest request) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullViewHelper.finishPendingLoad();
					// When returning from a login jump, the sidebar menu is slid out once and the
					// flag is cleared so later loads do not repeat it.
					if(MainActivity.isLoginJump){
						MainActivity.isLoginJump = false;
						MainActivity.sidebar.setMenuOut();
					}
				}
			});		
		}
	};

	/**
	 * Starts a request for one page. loadMode 0 comes from the header refresh and onResume, and 1
	 * comes from the footer refresh. The helper is told about the load before its count and page
	 * size are read for the message request, which then runs through ThreadedTask with
	 * mHttpCallback.
	 */
	private void fetchData(int loadMode) {
		mPullViewHelper.onLoadResult(loadMode, true);
		HttpRequest request = new HttpRequest();
		ApiRequests.loadMessages(request, mPullViewHelper.getCount(), mPullViewHelper.getPageSize());
		new ThreadedTask(request, mHttpCallback).performRequest();
	}

	private void initWidget(){
		// Inside the sidebar this screen's own header is hidden; when opened from a notification,
		// the unread-count badges on MainActivity are hidden instead.
		if(mfrom == TYPE_FROM_SIDEBAR){
			findViewById(R.id.head).setVisibility(View.GONE);
		}else if(mfrom == TYPE_FROM_NOTIFICATION){
			MainActivity.icon_new_count_layout.setVisibility(View.GONE);
			MainActivity.icon_new_msg_count_layout.setVisibility(View.GONE);
		}

		// Listens for the delete service's result; unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garreno.ntc.delmsg_success");
		filter.addAction("com.garreno.ntc.delmsg_fail");
		registerReceiver(mBroadcastReceiver, filter);

		mUid = KOKApplication.preference.getString("host_id");

		// Empty-list placeholder, shown by updateUI when no items are loaded.
		alert = DialogUtil.createAlertView(this, getString(R.string.title_notice_alert),getString(R.string.notice_alert));
		alert.findViewById(R.id.head).setVisibility(View.GONE);
		findViewById(R.id.notice_back).setOnClickListener(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// The helper and the adapter must exist before onResume, which reads both and starts the
		// first fetch.
		mPullViewHelper = new ListLoadState(mPullToRefreshView, EACH_FETCH_NOTICE_COUNT);
		mAdapter = new NoticeListAdapter(this, null);
		mAdapter.setUid(mUid);
		setListAdapter(mAdapter);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				deleteConfirm(position);	
				return true;
			}
		});

		// Clears the notification posted under id 11000 when the screen opens.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(11000);
	}

	/**
	 * Leaves the screen. If the top task holds no more than one activity, or no task info is
	 * returned, finishing alone would leave the app. In that case MainActivity is started first
	 * with CLEAR_TOP and SINGLE_TOP on page index 0.
	 */
	private void noticeFinish(){
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		boolean isEmpty = runningTaskInfos.size() < 1;
		boolean simpleBack = isEmpty || runningTaskInfos.get(0).numActivities <= 1;
		if(simpleBack){
			Intent intent = new Intent(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extra_pageindex", 0);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Tells the server the message is read; the request runs with no callback, so its result is
	 * ignored.
	 */
	private void setRead(final String id){
		HttpRequest request = new HttpRequest();
		ApiRequests.markMessageRead(request, id);
		new ThreadedTask(request, null).performRequest();
	}

	/**
	 * Redraws from mPullViewHelper on the main thread, because it is called from the HTTP
	 * callback. With no items it shows the placeholder; otherwise it hides the placeholder and
	 * passes the items, and whether more remain, to the adapter.
	 */
	final void updateUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CommonUtils.isCollectionEmpty(mPullViewHelper.getItems())) {
					alert.setVisibility(View.VISIBLE);
				} else {
					alert.setVisibility(View.INVISIBLE);
					mAdapter.setData((List) mPullViewHelper.getItems(), mPullViewHelper.hasMoreItems());
					CommonUtils.restoreListPosition(getListView());
				}
			}
		});
	}



	/**
	 * Deletes the message at position through AsynNetProcessService, returning early on a null
	 * item. The message is stored in noticeData_del for the broadcast receiver. A progress dialog
	 * is shown unless one is already pending; it belongs to the parent activity when this screen
	 * sits in the sidebar. The id goes to the service as a one-element list under
	 * extra_notice_id_list.
	 */
	public void deleteItem(final int position){	

		noticeData_del =  (MessageData)mAdapter.getItem(position);

		if(noticeData_del == null)
			return;

		if(mPendingProgressDlg == null){
			if(mfrom == TYPE_FROM_SIDEBAR){
				mPendingProgressDlg = new ProgressDialog(getParent());
			}else if(mfrom == TYPE_FROM_NOTIFICATION){
				mPendingProgressDlg = new ProgressDialog(this);
			}
			mPendingProgressDlg.setCancelable(true);
			mPendingProgressDlg.setTitle("请等待");
			mPendingProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
			mPendingProgressDlg.setMessage("正在删除网络上的录音");
			mPendingProgressDlg.show();		
		}

		mAdapter.getItem(position);
		Intent intent = new Intent(this,AsynNetProcessService.class);		
		intent.setAction("com.garreno.ntc.action_delete_notice");
		ArrayList<String> mNoticeIdList = new ArrayList<String>();
		mNoticeIdList.add(noticeData_del.messageId);
		intent.putStringArrayListExtra("extra_notice_id_list", mNoticeIdList);
		startService(intent);	
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {

			// Any result ends the pending delete, so the progress dialog is dismissed and cleared,
			// letting the next delete create a new one.
			if (mPendingProgressDlg != null) {
				mPendingProgressDlg.dismiss();
				mPendingProgressDlg = null;
			}


			String action = intent.getAction();
			if (action.equals("com.garreno.ntc.delmsg_success")) {
				// On success the row whose id matches the stored message is removed locally,
				// without reloading from the server.
				mAdapter.filterDeleted(Long.valueOf(noticeData_del.messageId));
				CommonUtils.restoreListPosition(getListView());
				WindowToast.makeText(NoticeActivity.this, "删除成功").showForDuration(800);
			} else if (action.equals("com.garreno.ntc.delmsg_fail")) {
				WindowToast.makeText(NoticeActivity.this, "删除失败").showForDuration(800);
			}
		}
	};

	@Override
	public void onBackPressed(){
		// Back takes the same exit path as the back button, so a screen opened from a notification
		// returns to MainActivity.
		noticeFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back:
			noticeFinish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		// Without the extra, the screen assumes it was opened from a notification; mfrom must be
		// set before initWidget reads it.
		mfrom = getIntent().getIntExtra(TYPE_FROM , TYPE_FROM_NOTIFICATION);
		initWidget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initWidget.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		fetchData(1);		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		fetchData(0);		
	}

	/**
	 * Marks the tapped message read on the server and locally, then opens a target by its type.
	 * Type 0 opens a game and 1 the source user's profile. Types 2 and 12 open a comment dialog;
	 * 4, 6 and 5 open the song list with song type 2, 0 and 1. Type 7 opens an album and 8 the
	 * star user's profile; any other type is only marked read.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		MessageData notice = (MessageData) mAdapter.getItem(position);
		if(notice != null){
			setRead(notice.messageId);
			notice.isRead = 1 ;
			CommonUtils.restoreListPosition(getListView());
			Intent intent = null;
			if (notice.type == 0) {
				intent = new Intent(this , GameActivity.class);
				intent.putExtra("gameid", notice.contestId);
				intent.putExtra("extra_type_from", 1);
			} else if (notice.type == 1) {
				CommonUtils.openUserProfileById(this, notice.sourceUserId);
			} else if (notice.type == 2 || notice.type == 12) {
				CommentDialog commentDialog = new CommentDialog(this, notice.commentIndex, notice.songName, true);
				commentDialog.show();
			} else if (notice.type == 4) {
				intent = new Intent(this,SongListActivity.class);
				intent.putExtra("extra_song_type", 2);
			} else if (notice.type == 6) {
				intent = new Intent(this,SongListActivity.class);
				intent.putExtra("extra_song_type", 0);
			} else if (notice.type == 5) {
				intent = new Intent(this,SongListActivity.class);
				intent.putExtra("extra_song_type", 1);
				
			} else if (notice.type == 7) {
				intent = new Intent(this,AlbumDetailActivity.class);
				intent.putExtra("extra_type", 1);
				intent.putExtra("extre_album", notice.albumId);
			} else if (notice.type == 8) {
				CommonUtils.openUserProfileById(this, notice.starUserId);
			}
			if(intent != null){
				startActivity(intent);
			}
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
		// Each resume clears the shown rows and reloads the first page, so the list is rebuilt
		// from a fresh reply.
		mAdapter.setData(null, mPullViewHelper.hasMoreItems());
		CommonUtils.restoreListPosition(getListView());
		fetchData(0);
		MobclickAgent.onResume(this);
		if(mfrom == TYPE_FROM_SIDEBAR){
			// The first login jump only clears its flag; later ones slide the sidebar menu out, as
			// the callback's onStop also does.
			if(MainActivity.isFirstLoginJump){
				MainActivity.isFirstLoginJump = false;
			}else{
				if(MainActivity.isLoginJump){
					MainActivity.isLoginJump = false;
					MainActivity.sidebar.setMenuOut();
				}
			}
		}
	}
}
