package com.garreno.ntc.kok;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garreno.ntc.kok.adapter.SongRecordedAdapter;
import com.garreno.ntc.parser.RecordData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.RecordListParser;
import unnamed.ThreadedTask;
import unnamed.WindowToast;

/**
 * My recordings. "record_state" 1 lists the recordings saved on this phone (new_record_table,
 * state 1), as VODActivity's recordings tab does; 2 lists the published ones from api/share/get,
 * as the profile's recordings button does. "extra_type_from" 1 (the tab) hides the title bar and
 * gives each row its publish button or status label. A long press deletes a recording.
 */
public class SongRecordedActivity extends ListActivity {
	public static final String EXTRA_TYPE_FROM = "extra_type_from";
	public static final String EXTRA_RECORD_STATE = "record_state";
	public static final int RECORD_STATE_LOCAL = 1;
	public static final int RECORD_STATE_PUBLISHED = 2;
	private static final int EACH_FETCH_COUNT = 50;

	static RecordListParser sRecordParser = new RecordListParser();

	private int mFromType;
	private int mRecordState;
	private List mRecordList;
	private SongRecordedAdapter mAdapter;

	/**
	 * An upload ends with this broadcast; both lists change then, so they are loaded again.
	 */
	private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_recorded_act);
		mFromType = getIntent().getIntExtra(EXTRA_TYPE_FROM, 0);
		mRecordState = getIntent().getIntExtra(EXTRA_RECORD_STATE, RECORD_STATE_LOCAL);
		if (mFromType == 1) {
			findViewById(R.id.title_bar).setVisibility(View.GONE);
		} else {
			findViewById(R.id.top_bar_backward).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAdapter = new SongRecordedAdapter(this, null, mRecordState, mFromType);
		setListAdapter(mAdapter);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
				deleteConfirm((RecordData) mAdapter.getItem(position));
				return true;
			}
		});
		registerReceiver(mUploadReceiver, new IntentFilter("com.garreno.ntc.action_upload_finish"));
		// The published list comes from the network once; the local one is read on every resume.
		if (mRecordState == RECORD_STATE_PUBLISHED) {
			fetchData();
		}
	}

	final void fetchData() {
		if (mRecordState == RECORD_STATE_LOCAL) {
			mRecordList = KOKApplication.sqlDataBase.queryPendingRecords();
			updateUI();
			return;
		}
		HttpRequest request = new HttpRequest();
		ApiRequests.loadShares(request, 0, EACH_FETCH_COUNT);
		new ThreadedTask(request, new HttpCallback(this) {
			@Override
			public void onResponse(HttpRequest request) {
				final List list = (List) sRecordParser.parser(request.getBody());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRecordList = list;
						updateUI();
					}
				});
			}
		}).performRequest();
	}

	final void updateUI() {
		mAdapter.setRecords(mRecordList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The dialog is built on the hosting tab activity when there is one, as VODSongActivity does.
	 */
	final void deleteConfirm(final RecordData record) {
		if (record == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
		builder.setTitle(R.string.record_delete);
		builder.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mRecordState == RECORD_STATE_LOCAL) {
					deleteLocal(record);
				} else {
					deletePublished(record);
				}
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The files go and the row is set to state 0, which no list shows, as a deleted song's row
	 * is.
	 */
	final void deleteLocal(RecordData record) {
		new File(record.songUrl).delete();
		if (record.mvCoverImage != null) {
			new File(record.mvCoverImage).delete();
		}
		KOKApplication.sqlDataBase.updateRecord(record.songUrl, record.id, 0);
		mAdapter.filterDeleted(record.id);
		mAdapter.notifyDataSetChanged();
	}

	final void deletePublished(final RecordData record) {
		HttpRequest request = new HttpRequest();
		ApiRequests.deleteShare(request, record.id);
		new ThreadedTask(request, new HttpCallback(this) {
			@Override
			public void onResponse(HttpRequest request) {
				boolean deleted;
				try {
					deleted = new JSONObject(request.getBody()).optJSONObject("error") == null;
				} catch (JSONException e) {
					deleted = false;
				}
				final boolean success = deleted;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							mAdapter.filterDeleted(record.id);
							mAdapter.notifyDataSetChanged();
						}
						WindowToast.makeText(SongRecordedActivity.this, success ? "删除成功" : "删除失败").showForDuration(800);
					}
				});
			}
		}).performRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mRecordState == RECORD_STATE_LOCAL) {
			fetchData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUploadReceiver);
		super.onDestroy();
	}
}
