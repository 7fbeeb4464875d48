/*
 * Hosts a contest screen with three tabs: day rank, overall rank, and a finished-contest tab that
 * reuses the overall intent. Radio buttons switch between the tabs. The contest arrives as a
 * Parcelable extra when opened from the contest list. When opened from a notice it arrives only as
 * an id string, and fetchData loads it through the shared callback, which parses, saves and
 * applies it. updataUI and the callback's onStop both set the banner and choose the visible tab
 * and buttons from the status, with 0 meaning running and 1 finished. gameRulerUrl is static; it
 * is set whenever a contest becomes known and read by the rules button.
 */
package com.garreno.ntc.kok;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.parser.MatchData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import unnamed.ApiRequests;
import unnamed.HttpRequest;
import unnamed.MatchDataParser;
import unnamed.RequestCallback;
import unnamed.ThreadedTask;

@SuppressWarnings("deprecation")
public class GameActivity extends TabActivity{
	
	/**
	 * Extra saying where the screen was opened from; a missing value is read as TYPE_FROM_GAMESET.
	 */
	public static final String EXTRA_TYPE_FROM = "extra_type_from";
	public static final String GAMEDATA = "gamedata";
	public static final String GAMEID = "gameid";
	public static final int TYPE_FROM_GAMESET = 0;
	public static final int TYPE_FROM_NOTICE = 1;
	
	public static final String TAB_DAY = "DAY";
	public static final String TAB_OVERALL = "OVERALL";
	public static final String TAB_GAMEOVER = "GAMEOVER";
	
	String TAG = "GameActivity";
	
    	
	static final MatchDataParser parser = new MatchDataParser();
	/**
	 * Status codes compared with match.status; any other status changes neither the tab nor the
	 * buttons.
	 */
	private final int GAMEING = 0;
	private final int GAMEOVER = 1;
	private int mFromType = 0; // 0:from game set, 1:from notice
	private ThreadedTask synHTTP;
	
	TabHost tabHost;
	private Intent tabDayIntent;
	private Intent tabOverallIntent;

	RadioButton day_btn;
	RadioButton overall_btn;
	RadioButton gameover_btn;
	ImageView gameads_btn;
	private ImageView back_btn; 
	private TextView gameRuler_btn;
	RecyclableImageView gameads;
	/**
	 * Static, so the contest most recently loaded by any instance decides the URL the rules screen
	 * receives.
	 */
	public static String gameRulerUrl;
	/**
	 * Filled from the intent at start and replaced by the response or the saved copy; null means
	 * no contest is known yet.
	 */
	MatchData match = null;
	ProgressDialog mGameProgressDlg;
	private String gameId;
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.timebtn:
				tabHost.setCurrentTabByTag(TAB_DAY);
				break;
			case R.id.overallbtn:
				tabHost.setCurrentTabByTag(TAB_OVERALL);
				break;
			// Download opens the song list for the contest; with no contest known it shows a short
			// message and stops.
			case R.id.downurlbtn:
			{
				MobclickAgent.onEvent(GameActivity.this, "k_game_binner", "download");
				if(match==null){
					Toast.makeText(GameActivity.this, getString(R.string.no_download),
							Toast.LENGTH_SHORT).show();
					break;
				}				
				Intent intent = new Intent(GameActivity.this,
						GameSongActivity.class);
				if(match!=null){
					intent.putExtra(GAMEID, match.id);
				}
				startActivity(intent);
			}
				break;
				
			case R.id.back_btn:
				finish();
				break;
				
			case R.id.gameRulerBtn:
			{
				MobclickAgent.onEvent(GameActivity.this, "k_game_rule");
				Intent intent = new Intent(GameActivity.this,GameRulerActivity.class);
				// gameRulerUrl can still be null here if no contest has been loaded.
				intent.putExtra("URL", gameRulerUrl);
				startActivity(intent);
			}break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * One callback object serves every request this activity makes, so each result lands in the
	 * match field.
	 */
	RequestCallback callback=new RequestCallback(this){
		@Override
		public void onFailed(HttpRequest request, Exception e) {
			Log.e(TAG, e.toString());
			super.onFailed(request, e);
		}

		@Override
		public void onResponse(HttpRequest request) {
			Log.d(TAG, request.getBody());
			try {
				// If parsing throws, match keeps its earlier value; only a non-null match leads to
				// saving the body.
				match  = parser.parse(request.getBody());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(match!=null){
				// The key is the fixed TAG, so only one contest is kept at a time; onStop checks
				// its id before reusing it.
				KOKApplication.pageStorage.save(TAG, request.getBody());
			}
		}

		@Override
		public void onStop(HttpRequest request) {
			if (mGameProgressDlg != null) {
				mGameProgressDlg.dismiss();
				mGameProgressDlg = null;
			}
    		// Falls back to the cached contest only when neither the intent nor the response gave
    		// a match, and only if the cached contest has the requested id.
    		if(match==null){
    			try {
					MatchData cached = parser.parse(KOKApplication.pageStorage.load(TAG));
					// Compared as strings because gameId comes from a string extra; for example,
					// cached id 12 matches gameId "12".
					if(cached!=null && String.valueOf(cached.id).equals(gameId)){
						match = cached;
					}
    			} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
		 	if(match!=null){
				 // The view changes are posted to the UI thread, while gameRulerUrl below is set
				 // at once on the callback's thread.
				 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						gameads.setImageInfo(match.picUrl, null);
						if(match.status==GAMEOVER){
							tabHost.setCurrentTabByTag(TAB_GAMEOVER);
							gameover_btn.setVisibility(View.VISIBLE);
							
							day_btn.setVisibility(View.GONE);
							overall_btn.setVisibility(View.GONE);
							gameads_btn.setVisibility(View.GONE);
						}else if(match.status==GAMEING){
							tabHost.setCurrentTabByTag(TAB_DAY);
							gameover_btn.setVisibility(View.GONE);
							
							day_btn.setVisibility(View.VISIBLE);
							overall_btn.setVisibility(View.VISIBLE);
							gameads_btn.setVisibility(View.VISIBLE);
						 }
					}
				});  
				
				gameRulerUrl = ApiRequests.getContestUrl(match.id);
			}
		}
	};
	
	/**
	 * Loads one contest by id; the result arrives through the shared callback.
	 */
	private void fetchData(String gameId){
	 	HttpRequest http = new HttpRequest();
		ApiRequests.loadContest(http,gameId);
		synHTTP = new ThreadedTask(http,callback);
		synHTTP.performRequest();
	}
	
	/**
	 * The intent argument is not read; initWidget has already copied the extras into fields.
	 */
	private void getGameData(int fromtype,Intent intent){
		if(fromtype==TYPE_FROM_GAMESET){
			// From the contest list the match is already in the intent, so no request is made.
			if(match!=null){
				gameRulerUrl = ApiRequests.getContestUrl(match.id);
				updataUI(match.status);
			}
		}else if(fromtype==TYPE_FROM_NOTICE){
			// From a notice, only a non-empty id starts a request, behind a cancelable progress
			// dialog that onStop dismisses.
			if(!TextUtils.isEmpty(gameId)){
				// The null check keeps a repeated call from stacking a second dialog.
				if (mGameProgressDlg == null) {
					mGameProgressDlg = new ProgressDialog(this);
					mGameProgressDlg.setCancelable(true);
					mGameProgressDlg
							.setTitle("\u8bf7\u7b49\u5f85");
					mGameProgressDlg.setIcon(android.R.drawable.ic_dialog_info);
					mGameProgressDlg.setMessage("\u6b63\u5728\u5237\u65b0\u6bd4\u8d5b\u4fe1\u606f");
					mGameProgressDlg.show();
				}
				fetchData(gameId);
			}
		}
	}
	
	private void initWidget() {
		Intent intent = getIntent();
		mFromType = intent.getIntExtra(EXTRA_TYPE_FROM,TYPE_FROM_GAMESET);		
		// Both extras are read on either launch path; mFromType decides which one is used.
		match = intent.getParcelableExtra(GAMEDATA);
		gameId = intent.getStringExtra(GAMEID);
		gameads = (RecyclableImageView) findViewById(R.id.gameADS);
		ViewGroup.LayoutParams layoutParams = gameads.getLayoutParams();
		layoutParams.width = KOKApplication.ScreenWidth;
		// The banner keeps a 640:222 ratio at full width; for example, a 1080 px screen gives
		// 1080*222/640 = 374 px, and integer division drops the fraction.
		layoutParams.height = KOKApplication.ScreenWidth * 222 / 640;
		gameads.setLayoutParams(layoutParams);
		
		tabHost = getTabHost();

		tabDayIntent = new Intent(this, DayRankActivity.class);
		// Child tabs get the id from the parcelled match for a list launch and from the string
		// extra for a notice; any other type leaves the extra unset.
		if(mFromType==TYPE_FROM_GAMESET){
			tabDayIntent.putExtra(GAMEID, match.id);
		}else if(mFromType==TYPE_FROM_NOTICE){
			tabDayIntent.putExtra(GAMEID, gameId);
		}

		tabOverallIntent = new Intent(this, OverallRankActivity.class);
		if(mFromType==TYPE_FROM_GAMESET){
			tabOverallIntent.putExtra(GAMEID, match.id);
		}else if(mFromType==TYPE_FROM_NOTICE){
			tabOverallIntent.putExtra(GAMEID, gameId);
		}
		
		day_btn = (RadioButton) findViewById(R.id.timebtn);
		overall_btn = (RadioButton) findViewById(R.id.overallbtn);
		gameover_btn = (RadioButton) findViewById(R.id.gameoverbtn);
		gameads_btn = (ImageView) findViewById(R.id.downurlbtn);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		gameRuler_btn = (TextView)findViewById(R.id.gameRulerBtn);
		
		TabHost.TabSpec spec = tabHost.newTabSpec(TAB_DAY)
				.setContent(tabDayIntent)
				.setIndicator(getString(R.string.tappostgradetoday));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(TAB_OVERALL)
				.setContent(tabOverallIntent)
				.setIndicator(getString(R.string.tappostgradetotal));
		tabHost.addTab(spec);
		
		// The finished tab reuses the overall rank intent and label, so it shows the overall list
		// under its own tag.
		spec = tabHost.newTabSpec(TAB_GAMEOVER)
				.setContent(tabOverallIntent)
				.setIndicator(getString(R.string.tappostgradetotal));
		tabHost.addTab(spec);
		
		day_btn.setOnClickListener(listener);
		overall_btn.setOnClickListener(listener);
		gameads_btn.setOnClickListener(listener);
		back_btn.setOnClickListener(listener);
		gameRuler_btn.setOnClickListener(listener);
		
		// Runs after the tabs, buttons and listeners exist, because updataUI changes the tab and
		// button visibility.
		getGameData(mFromType,intent);
	}

	/**
	 * Called directly from initWidget on the UI thread; the callback's onStop applies the same
	 * status rules inside runOnUiThread.
	 */
	private void updataUI(int type) {
		gameads.setImageInfo(match.picUrl, null);		
		if (type == GAMEOVER) {
			tabHost.setCurrentTabByTag(TAB_GAMEOVER);
			gameover_btn.setVisibility(View.VISIBLE);
			
			day_btn.setVisibility(View.GONE);
			overall_btn.setVisibility(View.GONE);
			gameads_btn.setVisibility(View.GONE);
		}else if (type == GAMEING) {
			tabHost.setCurrentTabByTag(TAB_DAY);
			gameover_btn.setVisibility(View.GONE);

			day_btn.setVisibility(View.VISIBLE);
			overall_btn.setVisibility(View.VISIBLE);
			gameads_btn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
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
	
}
