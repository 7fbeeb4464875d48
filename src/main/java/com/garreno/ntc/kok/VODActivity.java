/*
 * Hosts three tabs as child activities: song picking, picked songs and recordings. Radio buttons
 * switch between them, and a search button is shown only on the first tab. Switching to the second
 * or third tab broadcasts a "VODEDIT" intent with ISDELETE false. onCreate reads the launch source
 * before initWidget, because initWidget uses it to show or hide the title bar. onNewIntent selects
 * the recordings tab when the intent's SONGRECORD extra is 1 and the song-picking tab otherwise.
 * onCreate reuses it for a first launch that asks for recordings.
 */
package com.garreno.ntc.kok;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.garreno.ntc.kok.service.UpdateSingerDBService;
import com.umeng.analytics.MobclickAgent;

public class VODActivity extends TabActivity {
	private static final String TAG = "VODActivity";

	public static final String TAB_VOD = "VOD";
	public static final String TAB_SONG = "MYSONG";
	public static final String TAB_RECORD="MYRECORD";
	/**
	 * Read in onCreate; TYPE_FROM_SIDEBAR hides the title bar and TYPE_FROM_NOTI shows it.
	 */
	public static final String EXTRA_TYPE_FROM = "extra_type_from";
	public static final int TYPE_FROM_SIDEBAR = 0;
	public static final int TYPE_FROM_NOTI = 1;
	TabHost tabHost;
	private ImageView back_btn;
	private RadioButton vod_btn;// 点歌台
	private RadioButton mysong_btn;// 已点
	private RadioButton mtrecord_btn;//我的录音
	TextView search_btn;// 搜索
	private Intent vodIntent;
	private Intent songIntent;
	private Intent recordIntent;
	private int mFromType = TYPE_FROM_SIDEBAR;
	/**
	 * Every switch to the second or third tab resets this to false and broadcasts it, so child
	 * screens leave delete mode.
	 */
	boolean mIsDeleteMode = false;

	private void initWidget() {
		tabHost = getTabHost();
		vodIntent = new Intent(this, VODTABActivity.class);
		songIntent = new Intent(this, VODSongActivity.class);
		recordIntent = new Intent(this, SongRecordedActivity.class);
		recordIntent.putExtra("extra_type_from", 1);
		recordIntent.putExtra("record_state", 1);
		vod_btn = (RadioButton) findViewById(R.id.rb_vod);
		mysong_btn = (RadioButton) findViewById(R.id.rb_mysong);
		mtrecord_btn =(RadioButton) findViewById(R.id.rb_myrecord);
		search_btn = (TextView) findViewById(R.id.tv_search);
		back_btn = (ImageView) findViewById(R.id.iv_back);
		
		// Values other than the two known ones keep the title bar's visibility from the layout.
		if (mFromType == TYPE_FROM_SIDEBAR) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
		} else if (mFromType == TYPE_FROM_NOTI) {
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		}

		// The tab tags registered here are the ones setCurrentTabByTag uses in the listener and in
		// onNewIntent.
		TabHost.TabSpec spec = tabHost.newTabSpec(VODActivity.TAB_VOD)
				.setContent(vodIntent).setIndicator("点歌台"); 
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec(VODActivity.TAB_SONG).setContent(songIntent)
				.setIndicator("已点歌曲");
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec(VODActivity.TAB_RECORD).setContent(recordIntent)
				.setIndicator("我的录音");
		tabHost.addTab(spec);
		
		// One listener serves all five views and dispatches on the view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				switch (v.getId()) {
				case R.id.rb_vod:
					MobclickAgent.onEvent(VODActivity.this, "k_vod_self");
					tabHost.setCurrentTabByTag(VODActivity.TAB_VOD);
					search_btn.setVisibility(View.VISIBLE);
					break;
				case R.id.rb_mysong:
					MobclickAgent.onEvent(VODActivity.this, "k_vod_vod");
					tabHost.setCurrentTabByTag(VODActivity.TAB_SONG);				
					search_btn.setVisibility(View.GONE);
					mIsDeleteMode = false;
					// Tells receivers of "VODEDIT" that delete mode is now off.
					intent = new Intent("VODEDIT");
					intent.putExtra("ISDELETE",
							mIsDeleteMode);
					sendBroadcast(intent);
					break;
				case R.id.rb_myrecord:
					MobclickAgent.onEvent(VODActivity.this, "k_vod_myrecord");
					tabHost.setCurrentTabByTag(VODActivity.TAB_RECORD);					
					search_btn.setVisibility(View.GONE);
					mIsDeleteMode = false;
					intent = new Intent("VODEDIT");
					intent.putExtra("ISDELETE",
							mIsDeleteMode);
					sendBroadcast(intent);
					break;
				case R.id.iv_back:
					finish();
					break;
				case R.id.tv_search:
					MobclickAgent.onEvent(VODActivity.this, "k_vod_search");
					intent = new Intent(VODActivity.this, VODSearchActivity.class);
					startActivity(intent);
					break;
				}
			}
		};
		vod_btn.setOnClickListener(listener);
		mysong_btn.setOnClickListener(listener);
		mtrecord_btn.setOnClickListener(listener);
		search_btn.setOnClickListener(listener);
		back_btn.setOnClickListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod);
		Intent intent = getIntent();
		// With no intent, mFromType keeps its default of TYPE_FROM_SIDEBAR.
		if (intent != null) {
			mFromType = intent.getIntExtra(EXTRA_TYPE_FROM, TYPE_FROM_SIDEBAR);
		}

		// Must run after mFromType is set, since it decides the title bar's visibility.
		initWidget();
		// A first start asking for the recordings tab opens it as a later intent would.
		if (intent != null && intent.getIntExtra("SONGRECORD", 0) == 1) {
			onNewIntent(intent);
		}
		// The singer database update service is started on each creation of this activity.
		startService(new Intent(this, UpdateSingerDBService.class));
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra reads as 0 and so selects the song-picking tab.
		int songorrecord = intent.getIntExtra("SONGRECORD", 0);
		if(songorrecord==1){
			tabHost.setCurrentTabByTag(VODActivity.TAB_RECORD);
			// The tab is switched in code here, so the radio button is checked by hand to keep the
			// button row in step.
			mtrecord_btn.setChecked(true);
			search_btn.setVisibility(View.GONE);
			mIsDeleteMode = false;
			Intent editIntent = new Intent("VODEDIT");
			editIntent.putExtra("ISDELETE", mIsDeleteMode);
			sendBroadcast(editIntent);
		}else{
		// Any SONGRECORD value other than 1 returns to the song-picking tab with search visible.
		vod_btn.setChecked(true);
		tabHost.setCurrentTabByTag(VODActivity.TAB_VOD);
		search_btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
