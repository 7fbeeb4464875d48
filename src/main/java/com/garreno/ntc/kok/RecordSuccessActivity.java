/*
 * Result screen shown after a recording. It takes the RecordData passed as "current_record", shows
 * the score and song name, and loads the score ranking for that song into a percent label and a
 * top-score grid. One click listener routes the buttons to re-record, publish, preview in a
 * PlayDialog, save the file locally, or confirm leaving. The preview dialog pauses on onPause,
 * resumes on onResume and is dismissed on onStop. A successful publish result closes this screen.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.garreno.ntc.kok.adapter.TopScoreAdapter;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.CommonUtils;
import unnamed.DebugLog;
import unnamed.HttpCallback;
import unnamed.HttpRequest;
import unnamed.RecordDataParser;
import unnamed.ThreadedTask;

public class RecordSuccessActivity extends Activity {
	private static final String TAG = "RecordSuccessActivity";

	/**
	 * Request code for the publish screen; onActivityResult matches it before reading the result.
	 */
	private static final int RESULT_CODE_PUBLISH = 1;
	
	public static final int RESULT_PUBLISH_CANCEL = 0;
	
	/**
	 * Result the publish screen returns on success; it makes this screen finish.
	 */
	public static final int RESULT_PUBLISH_SUCCESS = 1;

	private ImageButton ivBack;

	RecordData record;
	SongData song;
	TopScoreAdapter adapter;

	private ThreadedTask synHTTP;

	List recordList = new ArrayList();

	private RecyclableImageView iv_publish_record;
	private RecyclableImageView record_success_top_img;
	private ImageView publish_record;
	private ImageView re_record;
	private ImageView save_record;

	GridView top5;
	
	TextView record_success_percent;

	int percent;

	RecordDataParser recordParser = new RecordDataParser();

	private ToggleButton tbPlay = null;
	
	/**
	 * Guards against a second preview dialog from rapid taps; cleared 200 ms after each click.
	 */
	boolean isTbPlayPressed = false;
	
	@Override
	public void onBackPressed() {
		// Back goes through a confirmation dialog instead of closing directly.
		promptBackDialog();
	}

	PlayDialog dlg = null;

	private void initWidget() {
		// Reset each time the widgets are built, so a fresh screen allows one save.
		isFileSaved = false;
		publish_record = (ImageView) findViewById(R.id.ivPublish);
		re_record = (ImageView) findViewById(R.id.ivRepeat);
		save_record = (ImageView) findViewById(R.id.ivSave);

		iv_publish_record = (RecyclableImageView) findViewById(R.id.iv_publish_record);
		iv_publish_record.setImageInfo(R.drawable.record_result_bg, null);
		top5 = (GridView) findViewById(R.id.grid_top5);

		record_success_top_img = (RecyclableImageView) findViewById(R.id.record_success_top_img);

		record_success_top_img.setImageInfo(R.drawable.record_result_bg, null);

		record_success_percent = (TextView) findViewById(R.id.record_success_percent);
		TextView score_tv = (TextView) findViewById(R.id.record_success_score_text);
		score_tv.setText("" + record.score);

		TextView song_tv = (TextView) findViewById(R.id.tvSongName);
		// Reads record.songData directly; onCreate and topScore() use it as well.
		song_tv.setText("《" + record.songData.songName + "》");

		ivBack = (ImageButton) findViewById(R.id.record_success_back);

		tbPlay = (ToggleButton) findViewById(R.id.tbPlay);

		// The adapter starts on the empty recordList; topScore() fills it and refreshes the grid
		// later.
		adapter = new TopScoreAdapter(this, recordList);
		top5.setAdapter(adapter);

		publish_record.setOnClickListener(listener);
		re_record.setOnClickListener(listener);
		save_record.setOnClickListener(listener);
		ivBack.setOnClickListener(listener);
		tbPlay.setOnClickListener(listener);
	}

	final void promptBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定返回点歌台吗？");
		builder.setTitle(R.string.dialog_tip_title);
		builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RecordSuccessActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	private List mUsedBitmapList = new ArrayList();
	private List mUsedViewList = new ArrayList();

	private void releaseBitmap() {
		// Views are cleared before their bitmaps are handed back to imageStorage, so no ImageView
		// still holds a released bitmap.
		if (mUsedViewList != null && mUsedViewList.size() > 0) {
			for (Iterator i = mUsedViewList.iterator(); i.hasNext();) {
				((ImageView) i.next())
						.setImageBitmap((android.graphics.Bitmap) null);
			}

			mUsedViewList.clear();
		}
		
		if (mUsedBitmapList != null && mUsedBitmapList.size() > 0) {
			for (Iterator i = mUsedBitmapList.iterator(); i.hasNext();) {
				KOKApplication.imageStorage.release(((Bitmap) i.next()), "RecordSuccessActivity");
			}

			mUsedBitmapList.clear();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivRepeat: {
				MobclickAgent.onEvent(RecordSuccessActivity.this, "k_finish_repeat");
				// 带上原来的歌曲重新录制
				Intent intent = new Intent(RecordSuccessActivity.this,
						KOKActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing KOKActivity in the stack,
				// finishing the screens above it, and delivers the intent to it instead of
				// creating another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("extra_song_data", song);
				startActivity(intent);
				finish();
			}
				break;

			case R.id.ivPublish: {
				MobclickAgent.onEvent(RecordSuccessActivity.this, "k_finish_publish");
				// 带上当前预览歌曲进入发布界面
				Intent intent = new Intent(RecordSuccessActivity.this,
						PublishRecordActivity.class);
				intent.putExtra("current_record",
						record);
				// Started for a result so that a successful publish can close this screen in
				// onActivityResult.
				startActivityForResult(intent, RESULT_CODE_PUBLISH);
			}
				break;

			case R.id.record_success_back: {
				MobclickAgent.onEvent(RecordSuccessActivity.this, "k_finish_back", "custom_back");
				promptBackDialog();
			}
				break;
			case R.id.tbPlay: {
				// 预览歌曲
				
				MobclickAgent.onEvent(RecordSuccessActivity.this, "k_finish_preview");
				// Only the first tap within the 200 ms window opens a dialog. Every tap schedules
				// the flag reset, so after 200 ms a new PlayDialog can be created.
				if(!(isTbPlayPressed)) {
					isTbPlayPressed = true;
					dlg = new PlayDialog(RecordSuccessActivity.this, record);
					dlg.show();	
				}
				
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isTbPlayPressed=false;
					}
				}, 200);
			}
				break;

			case R.id.ivSave: {
				MobclickAgent.onEvent(RecordSuccessActivity.this, "k_finish_save");
				// 保存歌曲
				if(isFileSaved) {
					// A record is saved at most once per screen; later taps only show this notice.
					Toast.makeText(RecordSuccessActivity.this, getText(R.string.save_result_already), Toast.LENGTH_SHORT).show();
					break;
				}
				
				String name = record.songUrl;
				File f = new File(name);
				// If the recording file is missing, nothing happens and no message is shown.
				if (f.exists()) {
					String postfix = "mp4";
					// The new name keeps the directory and joins the song name, the current millis
					// and ".mp4". For example, /sdcard/k/a.tmp for song Hello at 1700 ms becomes
					// /sdcard/k/Hello1700.mp4.
					String newName = name.substring(0,
							name.lastIndexOf('/') + 1)
							+ record.songData.songName
							+ new Date().getTime() + "." + postfix;
					if(f.renameTo(new File(newName))) {
						DebugLog.info("rename success: " + newName);
						// songUrl now points to the renamed file even if the database step below
						// does not insert.
						record.songUrl = newName;
						// Inserted only when no row exists for this path; time is stored in
						// seconds, not milliseconds.
						if(null == KOKApplication.sqlDataBase.queryRecordByPath(newName)) {
							record.state = 1;
							record.time = new Date().getTime() / 1000;
							record.shareType = 1;
							
							DebugLog.debug("record", "time: " + record.time);
							KOKApplication.sqlDataBase.insertRecord(record);
							Toast.makeText(RecordSuccessActivity.this, getText(R.string.save_result_success), Toast.LENGTH_SHORT).show();
							isFileSaved = true;
						}else {
							Toast.makeText(RecordSuccessActivity.this, getText(R.string.save_result_error), Toast.LENGTH_SHORT).show();
							
							// When a row already exists, state becomes 0. Since PlayDialog reports
							// listens only for state 2, neither 0 nor 1 triggers that report.
							record.state = 0;
						}
					}else {
						// On rename failure the record is left as it was and isFileSaved stays
						// false, so the user can try again.
						DebugLog.info("rename failed: " + newName);
					}
				}
			}
				break;

			default:
				break;
			}

		}

	};
	
	boolean isFileSaved = false;

	private void topScore() {

		HttpCallback listener = new HttpCallback(this) {

			@Override
			public void onStop(HttpRequest R) {
				// Posted to the UI thread because the adapter and views are changed here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						record_success_percent.setText(percent + "%");
						adapter.setData(recordList);
						CommonUtils.refreshGridView(top5);
					}
				});
			}

			@Override
			public void onResponse(HttpRequest R) {
				String body = R.getBody();
				DebugLog.debug("url: " + R.getUrl() + ", response: " + body);
				try {
					JSONObject jObject = new JSONObject(body);
					JSONObject data = jObject.getJSONObject("data");
					// A JSONException stops parsing where it happens; the percent and any rows
					// read before it are kept.
					percent = data.getInt("percent");

					if (recordList == null){
						recordList = new ArrayList();
					}

					JSONArray array = data.getJSONArray("shareList");
					int size = array == null ? 0 : array.length();
					for (int i = 0; i < size; i++) {
						RecordData record = (RecordData) recordParser
						.parser(array.optJSONObject(i));
						// Entries the parser returns as null are skipped, so the grid can hold
						// fewer rows than the array.
						if (record != null) {
							recordList.add(record);
						}
					}
				} catch (JSONException e) {
					DebugLog.info(e.getMessage());
				}
			}

			@Override
			public void onFailed(HttpRequest R, Exception e) {
				DebugLog.error(e.toString());
				super.onFailed(R, e);
			}
		};

		HttpRequest R = new HttpRequest();
		// The query uses this song's id and the user's score; the reply supplies the percent and
		// shareList shown on screen.
		ApiRequests.loadTopScore(R, record.songData.songId, record.score);
		synHTTP = new ThreadedTask(R, listener);
		synHTTP.performRequest();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the publish request is handled, and only its success finishes the screen; a cancel
		// leaves it open.
		if (RESULT_CODE_PUBLISH == requestCode) {
			switch (resultCode) {
			case RESULT_PUBLISH_SUCCESS:
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_record_success);

		Intent intent = getIntent();
		record = (RecordData) intent
				.getParcelableExtra("current_record");

		// song keeps the original SongData so that re-recording can pass it back to KOKActivity.
		song = record.songData;
		initWidget();
		topScore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Returns the bitmaps tracked in the used lists to imageStorage once the screen is gone.
		releaseBitmap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// dlg is null until the first preview; PlayDialog.pause() acts only mid-song.
		if (null != dlg) {
			dlg.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (null != dlg) {
			dlg.continuePlay();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// dismiss() on PlayDialog also stops its player and timer, so playback doesn't outlive a
		// hidden screen.
		if(dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
	
}
